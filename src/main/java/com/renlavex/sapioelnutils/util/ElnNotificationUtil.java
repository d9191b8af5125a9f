package com.renlavex.sapioelnutils.util;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.ExperimentEntryComment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentRoleAssignment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentRoleAssignment.RoleType;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.mail.Email;
import com.renlavex.sapio.commons.exemplar.mail.EmailSender;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Support for sending a notification to a list of roles inside of an ELN entry
 * through broadcast (red balloon notification) and email.
 */
public class ElnNotificationUtil {

    public static enum URL_MEDIA {
	EMAIL, BROADCASTLIMS
    }

    /**
     * URL to put in the email or brosdcast message in order to link to the ELN
     * entry. User can cut and paste from the clipboard, or from the from the link
     * if the mail reader supports links in text.
     */
    private static final String NOTIFICATION_URL_KEYWORD = "NOTIFICATION_URL_KEYWORD";

    /**
     * Apply a URL approapate for the provided media type to the NOTIFICATION_URL
     * occurences.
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
    public static String applyURLKeyword(String message, URL_MEDIA media, NotebookExperiment notebookExperiment,
	    ExperimentEntry experimentEntry, ExperimentEntryComment comment, ClientCallbackOperations clientCallback,
	    User user) throws RemoteException, ServerException {
	// Every occurrence of the keyword is replaced; a message without it comes back unchanged.
	switch (media) {
	case EMAIL: {
	    message = message.replace(NOTIFICATION_URL_KEYWORD,
		    getNotebookExperimentPlaceURL(notebookExperiment, experimentEntry, comment, clientCallback));
	}
	    break;
	case BROADCASTLIMS: {
	    message = message.replace(NOTIFICATION_URL_KEYWORD,
		    getBroadcastURL(notebookExperiment, experimentEntry, comment, user, null));
	}
	    break;
	}
	return message;
    }

    /**
     * Same as other sendNotification, except only uses a single role.
     *
     * @param notebookExperiment
     *            Which experiment to notify on (used for owner and URL)
     * @param experimentEntry
     *            Which entry to notify on (used for URL)
     * @param roleToNotify
     *            The ELN roles to notify
     * @param subject
     *            Subject to appear in email
     * @param message
     *            Message to appear in email and broadcast
     * @param context
     *            Velox context for performing operation
     */
    public static void sendNotification(NotebookExperiment notebookExperiment, ExperimentEntry experimentEntry,
	    RoleType roleToNotify, String subject, String message, ExemplarContext context) {
	// Arrays.asList wraps the single role so the collection overload does all the work.
	Collection<RoleType> rolesToNotify = Arrays.asList(roleToNotify);
	sendNotification(notebookExperiment, experimentEntry, rolesToNotify, subject, message, context);
    }

    /**
     * Sends a notification message to a list of roles. Will email and broadcast the
     * message to any users in the roles, removing duplicates and removing the
     * executing user.
     *
     * Embed NOTIFICATION_URL_KEYWORD inside the message to have a link placed in
     * both notifications.
     *
     * @param notebookExperiment
     *            Which experiment to notify on (used for owner and URL)
     * @param experimentEntry
     *            Which entry to notify on (used for URL)
     * @param rolesToNotify
     *            The ELN roles to notify
     * @param subject
     *            Subject to appear in email
     * @param message
     *            Message to appear in email and broadcast
     * @param context
     *            Velox context for performing operation
     */
    public static void sendNotification(NotebookExperiment notebookExperiment, ExperimentEntry experimentEntry,
	    Collection<RoleType> rolesToNotify, String subject, String message, ExemplarContext context) {
	try {
	    final User user = context.getUser();

	    // The message is rendered once per medium, because the broadcast needs the bracketed link
	    // and the email needs a client URL.
	    final String messageToBroadcast = applyURLKeyword(message, URL_MEDIA.BROADCASTLIMS, notebookExperiment, experimentEntry,
		    null, context.getClientCallback(), user);

	    final String messageToEmail = applyURLKeyword(message, URL_MEDIA.EMAIL, notebookExperiment, experimentEntry, null, context.getClientCallback(),
		    user);

	    final DataMgmtServer dataMgmtServer = context.getDataMgmtServer();

	    final NotebookExperimentRoleAssignment assignments = notebookExperiment.getNotebookExperimentRoleAssignment();

	    // Roles are deduplicated before lookup, and the set keeps a user who holds several roles
	    // only once.
	    Set<String> usersToSend = rolesToNotify.stream().distinct().map(rt -> 
		assignments.getUsersWithRole(rt)
	    ).flatMap(l -> l.stream()).collect(Collectors.toSet());

	    /*
	     * The owner may be missing from the author role assignment, so add the
	     * owner when authors are notified.
	     */
	    if (rolesToNotify.contains(RoleType.Author)) {
		// This relies on the role set from the stream being one this method can still add to and
		// remove from.
		usersToSend.add(notebookExperiment.getNotebookExperimentOwner(user));
	    }

	    // This runs after the owner is added, so an owner who is the executing user is not
	    // notified either.
	    usersToSend.remove(user.getUsername());

	    // When only the executing user was found, nothing is broadcast or emailed.
	    if (IterableUtil.isBlank(usersToSend)) {
		return; // Nobody found to send to
	    }

	    final List<UserInfo> userInfos = dataMgmtServer.getUserManager().getUserInfoList(user);

	    // The broadcast is sent before the email is built, so it has already gone out if any email
	    // step throws.
	    dataMgmtServer.getSessionManager().sendUserMessage(messageToBroadcast, new ArrayList<String>(usersToSend), user);

	    // Recipients with no address or one that InternetAddress rejects get the broadcast but no
	    // email. distinct() keeps a shared address from being mailed twice.
	    final List<String> emailAddrsToSend = userInfos.stream().filter(info -> usersToSend.contains(info.getUsername()))
		    .map(info -> info.getEmailAddress()).filter(Objects::nonNull).filter(addr -> {
			try {
			    new InternetAddress(addr).validate();
			    return true;
			} catch (AddressException ex) {
			}
			return false;
		    }).distinct().collect(Collectors.toList());

	    final Email email = Email.builder().to(emailAddrsToSend).subject(subject).textBody(messageToEmail).build();
	    final EmailSender sender = context.getInstance(EmailSender.class);
	    sender.sendEmail(email);
	} catch (Throwable e) {
	    try {
		// A failure while logging is ignored so nothing escapes this method.
		context.getLogger().error("Error occurred while notifying users in roles " + rolesToNotify.toString(), e);
	    } catch (Exception e1) {
	    }
	}
    }

    /**
     * Generates a broadcast URL useful for broadcast messages.
     *
     * @param notebookExperiment
     * @param entry
     * @param comment
     * @return
     * @throws RemoteException
     * @throws ServerException
     */
    public static String getBroadcastURL(NotebookExperiment notebookExperiment, ExperimentEntry entry, ExperimentEntryComment comment, User user,
	    String displayName) throws RemoteException, ServerException {
	if (displayName == null) {
	    displayName = notebookExperiment.getNotebookExperimentName(user);
	    if (entry != null) {
		displayName += "." + entry.getExperimentEntryName();
		if (comment != null) {
		    displayName += "." + comment.getSubject();
		}
	    }
	}
	// A comment is only used together with an entry; with no entry the comment id and subject are
	// left out.
	String prefix = "NotebookExperiment";
	if (entry != null) {
	    if (comment != null) {
		prefix += "-Comment";
	    } else {
		prefix += "-Entry";
	    }
	}

	// Tab separates the name and ids in the link, so tabs and line breaks in the name become
	// spaces. With experiment "Run 1" id 42 and entry "Setup" id 7 this gives
	// "[NotebookExperiment-Entry(Run 1.Setup\t42\t7)]".
	String ret = "[" + prefix + "(" + displayName.replaceAll("[\t\n\r]", " ") + "\t" + notebookExperiment.getNotebookExperimentId();

	if (entry != null) {
	    ret += "\t" + entry.getExperimentEntryId();
	    if (comment != null) {
		ret += "\t" + comment.getCommentId();
	    }
	}
	ret += ")]";
	return ret;
    }

    /**
     * Retrieves a URL for navigating to the the provided notebook, entry, and
     * comment.
     */
    private static String getNotebookExperimentPlaceURL(NotebookExperiment notebook, ExperimentEntry entry, ExperimentEntryComment comment,
	    ClientCallbackOperations clientCallback) throws RemoteException {
	// For experiment 42 and entry 7 the fragment is
	// "#view=eln;notebookExperimentId=42;experimentEntryId=7" after the client root URL.
	String url = clientCallback.getClientRootURL() + "#view=eln;notebookExperimentId=" + notebook.getNotebookExperimentId();
	if (entry != null) {
	    url += ";experimentEntryId=" + entry.getExperimentEntryId();
	    if (comment != null) {
		url += ";comment=" + comment.getCommentId();
	    }
	}
	return url;
    }
}
