package com.renlavex.sapioelnutils.shared.utils;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.ExperimentEntryComment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentRoleAssignment;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.definition.field.ExtensionFieldDefinitionHelper;
import com.renlavex.sapio.commons.exemplar.mail.Email;
import com.renlavex.sapio.commons.exemplar.mail.EmailSender;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapioelnutils.exception.ELNException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class ElnUtils {
	public static final String GENERAL_NOTEBOOK_SAMPLES_ENTRY_ID = "ELN PRIMARY SAMPLES TABLE";
	public static final String PROJECT__DATA_TYPE_NAME = "Project";
	public static final String STUDY__DATA_TYPE_NAME = "Study";
	public static final String SAMPLE__DATA_TYPE_NAME = "Sample";
	public static final String ELN_ATTACHMENT_THUMBNAIL__DATA_TYPE_NAME = "EnbAttachmentThumbnail";
	public static final int DEFAULT__TABLE_ENTRY_HEIGHT = 230;
	/**
	 * This token is replaced in notification messages by a URL suited to each media.
	 */
	public static final String NOTIFICATION_URL_KEYWORD = "NOTIFICATION_URL_KEYWORD";

	/**
	 * Registers the records with the record model manager and merges their extension types into a
	 * Table or Form entry's extension list.
	 */
	public static List<String> addExtensionTypesOfRecords(String recordsDataTypeName, List<DataRecord> records,
			ExperimentEntry entry, ExemplarContext exemplarContext) throws Throwable {
		// exemplar api magic to get extension type from datarecords
		RecordModelManager recMan = exemplarContext.getInstance(RecordModelManager.class);
		RecordModelInstanceManager instMan = recMan.getInstanceManager();
		List<RecordModel> models = instMan.addExistingRecords(records);
		// Every record must be of recordsDataTypeName, or nothing is added to the entry and an
		// ELNException is thrown.
		if (models.stream().anyMatch(model -> !recordsDataTypeName.equals(model.getDataTypeName()))) {
			throw new ELNException(exemplarContext,
					"addExtensionTypeOfRecord contains records of other datatypes than the datatype specified.");
		}
		ExtensionFieldDefinitionHelper extHelper = exemplarContext
				.getInstance(ExtensionFieldDefinitionHelper.class);

		List<String> extensionDataTypesToInclude = new ArrayList<>();
		extensionDataTypesToInclude.addAll(extHelper.getExtensionTypeRecordModelMap(models).keySet());

		// add them to the table not to mess around other settings
		if (!extensionDataTypesToInclude.isEmpty()) {
			EnbEntry.EnbEntryType entryType = entry.getEnbEntryType();
			if (entryType != null) {
				// Only Table and Form entries get updated. For other entry types the returned list
				// holds just the new types.
				switch (entryType) {
				case Table:
					ExperimentTableEntry tableEntry = (ExperimentTableEntry) entry;
					List<String> curExtensionType = tableEntry.getExtensionTypeList();
					// New extension types come first and the entry's existing ones follow;
					// distinct keeps first occurrences. E.g. new [A, B] and existing [B, C] give
					// [A, B, C].
					extensionDataTypesToInclude.addAll(curExtensionType);
					extensionDataTypesToInclude = extensionDataTypesToInclude.stream().distinct()
							.collect(Collectors.toList());
					tableEntry.setExtensionTypeList(extensionDataTypesToInclude);
					break;
				case Form:
					ExperimentFormEntry formEntry = (ExperimentFormEntry) entry;
					curExtensionType = formEntry.getExtensionTypeList();
					extensionDataTypesToInclude.addAll(curExtensionType);
					extensionDataTypesToInclude = extensionDataTypesToInclude.stream().distinct()
							.collect(Collectors.toList());
					formEntry.setExtensionTypeList(extensionDataTypesToInclude);
					break;
				}
			}
		}
		return extensionDataTypesToInclude;
	}

	public static String getBroadcastURL(NotebookExperiment notebookExperiment, ExperimentEntry entry,
			ExperimentEntryComment comment, User user, String displayName)
			throws RemoteException, ServerException {
		// The default name joins experiment, entry and comment subject with dots. The comment part
		// is used only when an entry is also given.
		if (displayName == null) {
			displayName = notebookExperiment.getNotebookExperimentName(user);
			if (entry != null) {
				displayName += "." + entry.getExperimentEntryName();
				if (comment != null) {
					displayName += "." + comment.getSubject();
				}
			}
		}
		// The prefix names the deepest level present. A comment without an entry still yields
		// "NotebookExperiment".
		String prefix = "NotebookExperiment";
		if (entry != null) {
			if (comment != null) {
				prefix += "-Comment";
			} else {
				prefix += "-Entry";
			}
		}
		// tabs and line breaks in the name would break the tab-delimited format
		String ret = "[" + prefix + "(" + displayName.replaceAll("[\t\n\r]", " ") + "\t"
				+ notebookExperiment.getNotebookExperimentId();
		if (entry != null) {
			ret += "\t" + entry.getExperimentEntryId();
			if (comment != null) {
				ret += "\t" + comment.getCommentId();
			}
		}
		ret += ")]";
		return ret;
	}

	public static String getNotebookExperimentPlaceURL(NotebookExperiment notebook, ExperimentEntry entry,
			ExperimentEntryComment comment, ClientCallbackOperations clientCallback) throws RemoteException {
		// E.g. root + "#view=eln;notebookExperimentId=42;experimentEntryId=7". The comment ID is
		// appended only when an entry is given.
		String url = clientCallback.getClientRootURL() + "#view=eln;notebookExperimentId="
				+ notebook.getNotebookExperimentId();

		if (entry != null) {
			url += ";experimentEntryId=" + entry.getExperimentEntryId();

			if (comment != null) {
				url += ";comment=" + comment.getCommentId();
			}
		}
		return url;
	}

	/**
	 * EMAIL yields a client URL and BROADCASTLIMS the bracketed, tab-delimited reference from
	 * getBroadcastURL.
	 */
	public enum URL_MEDIA {
		EMAIL, BROADCASTLIMS;
	}

	/**
	 * return message that has replaced keywords to suit specific media. For
	 * instance, specific URL to be used in email vs. url to be used in
	 * broadcasting
	 * 
	 * @param message
	 * @param media
	 * @param notebookExperiment
	 * @param experimentEntry
	 * @param comment 
	 * @param clientCallback
	 * @param user
	 * @return
	 * @throws RemoteException
	 * @throws ServerException
	 */
	public static String applyURLKeyword(String message, URL_MEDIA media,
			NotebookExperiment notebookExperiment, ExperimentEntry experimentEntry,ExperimentEntryComment comment,
			ClientCallbackOperations clientCallback, User user) throws RemoteException, ServerException {
		// Every occurrence of the keyword is replaced.
		switch (media) {
		case EMAIL:
			return message.replace(NOTIFICATION_URL_KEYWORD,
					getNotebookExperimentPlaceURL(notebookExperiment, experimentEntry, comment, clientCallback));
		case BROADCASTLIMS:
			return message.replace(NOTIFICATION_URL_KEYWORD,
					getBroadcastURL(notebookExperiment, experimentEntry, comment, user, null));
		}
		// Reached only by a media value with no case above, which returns the message unchanged.
		return message;
	}

	/**
	 * Delegates to the collection overload with a single role.
	 */
	public static void sendNotification(NotebookExperiment notebookExperiment, ExperimentEntry experimentEntry,
			NotebookExperimentRoleAssignment.RoleType roleToNotify, String subject, String message,
			ExemplarContext context) {
		Collection<NotebookExperimentRoleAssignment.RoleType> rolesToNotify = Arrays.asList(roleToNotify);
		sendNotification(notebookExperiment, experimentEntry, rolesToNotify, subject, message, context);
	}

	/**
	 * 
	 * @param notebookExperiment
	 * @param experimentEntry
	 * @param rolesToNotify
	 * @param subject
	 * @param message if contains NOTIFICATION_URL_KEYWORD, would be replaced by a
	 *                URL for user to go to the entry or notebookExperiment when
	 *                broadcast or emailed
	 * @param context
	 */
	public static void sendNotification(NotebookExperiment notebookExperiment, ExperimentEntry experimentEntry,
			Collection<NotebookExperimentRoleAssignment.RoleType> rolesToNotify, String subject, String message,
			ExemplarContext context) {
		try {
			final User user = context.getUser();
			// when sending broadcast, put a string comprise all information
			// necessary than to let the client figure out how to navigate,

			String messageToBroadcast = applyURLKeyword(message, URL_MEDIA.BROADCASTLIMS, notebookExperiment,
					experimentEntry, null, context.getClientCallback(), user);
			String messageToEmail = applyURLKeyword(message, URL_MEDIA.EMAIL, notebookExperiment,
					experimentEntry, null, context.getClientCallback(), user);
			DataMgmtServer dataMgmtServer = context.getDataMgmtServer();
			// get the usernames to a broadcast
			NotebookExperimentRoleAssignment assignments = notebookExperiment.getNotebookExperimentRoleAssignment();
			// Collecting into a set keeps a user who holds several roles down to a single
			// notification.
			Set<String> usersToSend = rolesToNotify.stream().distinct()
					.map(rt -> assignments.getUsersWithRole(rt)).flatMap(l -> l.stream()) // flatten
					.collect(Collectors.toSet());

			// The owner is added only for the Author role, and before the current user is removed,
			// so a current user who is the owner is still skipped.
			if (rolesToNotify.contains(NotebookExperimentRoleAssignment.RoleType.Author)) {
				// add the owner
				usersToSend.add(notebookExperiment.getNotebookExperimentOwner(user));
			}
			// remove current user from broadcast
			usersToSend.remove(user.getUsername());
			// When the current user is the only recipient, or nobody holds the roles, neither
			// broadcast nor email is sent.
			if (usersToSend == null || usersToSend.isEmpty())
				return;

			// get user info to send email
			List<UserInfo> userInfos = dataMgmtServer.getUserManager().getUserInfoList(user);

			// The broadcast goes out before email addresses are resolved, so a later email failure
			// does not undo it.
			dataMgmtServer.getSessionManager().sendUserMessage(messageToBroadcast, new ArrayList<>(usersToSend), user);

			// get email addresses from the userInfos for user to send
			List<String> emailAddrsToSend = userInfos.stream().filter(info -> usersToSend.contains(info.getUsername()))
					.map(info -> info.getEmailAddress()).filter(Objects::nonNull).filter(addr -> {
						try {
							new InternetAddress(addr).validate();
							return true;
						} catch (AddressException ex) {
							return false;
						}
					}).distinct().collect(Collectors.toList());

			Email email = Email.builder().to(emailAddrsToSend).subject(subject).textBody(messageToEmail)
					.build();

			EmailSender sender = context.getInstance(EmailSender.class);
			sender.sendEmail(email);
		} catch (Throwable e) {
			try {
				context.getLogger()
						.error("Error occurred while notifying users in roles " + rolesToNotify.toString(), e);
			} catch (Exception ex) {// nothing we can do
			}
		}
	}

	/**
	 * return a list of experiment entries that are set to auto create records
	 * 
	 * @param entryList
	 * @return
	 */
	public static List<ExperimentEntry> getAutoCreateRecordTableExperimentEntries(List<ExperimentEntry> entryList) {
		List<ExperimentEntry> autoCreateRecordTableEntries = new ArrayList<>();
		// Input order is kept. The cast is reached only for entries reporting the Table type.
		for (ExperimentEntry entry : entryList) {
			if (EnbEntry.EnbEntryType.Table.equals(entry.getEnbEntryType())) {
				if (((ExperimentTableEntry) entry).isAutoCreatedRecords()) {
					autoCreateRecordTableEntries.add(entry);
				}
			}
		}
		return autoCreateRecordTableEntries;
	}

	public static final String getBaseDataType(ExperimentEntry entry) {
		final String baseDataTypeName;
		// Table and Form entries report their own base type. Other entries derive it from the data
		// type name.
		switch (entry.getEnbEntryType()) {
		case Table:
			baseDataTypeName = ((ExperimentTableEntry) entry).getEnbBaseDataType();
			break;
		case Form:
			baseDataTypeName = ((ExperimentFormEntry) entry).getEnbBaseDataType();
			break;
		default:
			baseDataTypeName = getBaseDataType(entry.getDataTypeName());
			break;
		}
		return baseDataTypeName;
	}

	public static final String getBaseDataType(String dataTypeName) {
		String baseDataTypeName = null;
		if (dataTypeName != null) {
			// ELNExperimentDetail must be tested before ELNExperiment, which is also its prefix.
			// E.g. "ELNExperimentDetail_5" gives "ELNExperimentDetail", "ELNExperiment_2" gives
			// "ELNExperiment", "Sample" stays "Sample", and null gives null.
			if (dataTypeName.startsWith("ELNExperimentDetail")) {
				baseDataTypeName = "ELNExperimentDetail";
			} else if (dataTypeName.startsWith("ELNSampleDetail")) {
				baseDataTypeName = "ELNSampleDetail";
			} else if (dataTypeName.startsWith("ELNExperiment")) {
				baseDataTypeName = "ELNExperiment";
			} else {
				baseDataTypeName = dataTypeName;
			}
		}
		return baseDataTypeName;
	}

	/**
	 * Returns the list notebook experiment child data type names that cannot be
	 * linked with records belonging to a notebook experiment.
	 *
	 * @param excludeSampleDataType      Indicates whether the method should include
	 *                                   or exclude the "Sample" data type from the
	 *                                   list data type names that cannot be linked
	 *                                   with records belonging to a notebook
	 *                                   experiment.
	 * @param excludeAttachmentDataType  Indicates whether the method should include
	 *                                   or exclude the "Attachment" data type from
	 *                                   the list data type names that cannot be
	 *                                   linked with records belonging to a notebook
	 *                                   experiment.
	 * @param excludeEnbBaseDataTypes    Indicates whether the method should include
	 *                                   or exclude the notebook experiment table or
	 *                                   form base data type names from the list
	 *                                   data type names that cannot be linked with
	 *                                   records belonging to a notebook experiment.
	 * @return Returns the set of notebook experiment child data type names that
	 *         cannot be linked with records belonging to a notebook experiment.
	 */
	public static Set<String> getInvalidNotebookExperimentChildDataTypeNamesSet(boolean excludeSampleDataType,
			boolean excludeAttachmentDataType, boolean excludeEnbBaseDataTypes) {

		// A new mutable set is built on each call, so callers may change it.
		Set<String> invalidNotebookExperimentChildDataTypeNames = new HashSet<String>();

		invalidNotebookExperimentChildDataTypeNames.add(PROJECT__DATA_TYPE_NAME);
		invalidNotebookExperimentChildDataTypeNames.add(STUDY__DATA_TYPE_NAME);
		invalidNotebookExperimentChildDataTypeNames.add(ElnUtils.ELN_ATTACHMENT_THUMBNAIL__DATA_TYPE_NAME);
		invalidNotebookExperimentChildDataTypeNames.add("Directory");
		invalidNotebookExperimentChildDataTypeNames.add("ExemplarLabNotebookPDF");
		invalidNotebookExperimentChildDataTypeNames.add("ExemplarConfig");
		invalidNotebookExperimentChildDataTypeNames.add("ClientConfigurations");
		invalidNotebookExperimentChildDataTypeNames.add("StorageConfiguration");
		invalidNotebookExperimentChildDataTypeNames.add("WorkQueueButtonConfiguration");
		invalidNotebookExperimentChildDataTypeNames.add("WorkQueueTaskConfiguration");
		invalidNotebookExperimentChildDataTypeNames.add("WorkQueueDataTypeConfiguration");
		invalidNotebookExperimentChildDataTypeNames.add("WorkQueueTabConfiguration");
		invalidNotebookExperimentChildDataTypeNames.add("Process");
		invalidNotebookExperimentChildDataTypeNames.add("ProcessWorkflow");
		invalidNotebookExperimentChildDataTypeNames.add("QCConfig");
		invalidNotebookExperimentChildDataTypeNames.add("ProcessWorkflowTracking");
		invalidNotebookExperimentChildDataTypeNames.add("ProcessConfigDisplay");
		invalidNotebookExperimentChildDataTypeNames.add("ExperimentGroup");
		invalidNotebookExperimentChildDataTypeNames.add("AssignedProcess");

		// Each true flag adds its types to the returned set, making them invalid as children.
		if (excludeEnbBaseDataTypes) {
			invalidNotebookExperimentChildDataTypeNames.add("ELNExperimentDetail");
			invalidNotebookExperimentChildDataTypeNames.add("ELNExperiment");
			invalidNotebookExperimentChildDataTypeNames.add("ELNSampleDetail");
		}

		if (excludeSampleDataType) {
			invalidNotebookExperimentChildDataTypeNames.add(ElnUtils.SAMPLE__DATA_TYPE_NAME);
		}

		if (excludeAttachmentDataType) {
			invalidNotebookExperimentChildDataTypeNames.add("Attachment");
		}

		return invalidNotebookExperimentChildDataTypeNames;

	}

}
