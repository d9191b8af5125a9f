/*
 * Works on an ELN notebook experiment through the experiment, user, client callback and server
 * handles held by the base class: it finds, creates, orders and extends experiment entries. Each
 * lookup reads the experiment's entry list fresh from the server and filters it by dependency ids,
 * related-entry ids or data type. Every insert overload ends in one method that resolves the data
 * type and fills an ExperimentEntryCriteria; a helper then dispatches on the exact entry class.
 * The predefined-field methods copy server-side field definitions onto an entry's own data type
 * and store them. ExperimentEntryComparator orders entries by tab order, then by entry order, and
 * the code uses it to pick the last match or to sort a result.
 */
package com.renlavex.sapioelnutils.manager;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapio.commons.exemplar.exception.NoSuchDataFieldException;
import com.renlavex.sapioelnutils.enums.ElnBaseDataType;
import com.renlavex.sapioelnutils.exception.ELNException;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;

/**
 * The instance methods read the notebook experiment, user, current entry and server handles
 * inherited from ElnManagerBase, so their results depend on the context passed to the constructor.
 */
public class ElnEntryManager extends ElnManagerBase {
	public ElnEntryManager(ExemplarContext context) throws RemoteException, ServerException {
		super(context);
	}

	/**
	 * Searches three places in turn: the entry's dependency set, then its related-entry ids, then
	 * a user prompt over every matching entry in the experiment. When the first two steps find
	 * several matches, the comparator's maximum wins: the entry on the highest-ordered tab and,
	 * within that tab, the one with the highest order. A prompt selection is also recorded on the
	 * passed entry with addRelatedEntryId, and cancelling the prompt throws
	 * ExemplarCancelException.
	 */
	public <T extends ExperimentEntry> T getPrereqOrLinkedTableByDataType(ExperimentEntry experimentEntry,
			String dataTypeName, Class<? extends ExperimentEntry> entryType)
			throws RemoteException, ServerException, ExemplarCancelException {
		// When dataTypeName is one of the ElnBaseDataType names, any data type name that begins
		// with it matches. Any other name must match exactly. The list of base names is rebuilt on
		// every test.
		final Predicate<ExperimentEntry> entryOfDatatype = e -> {
			List<String> allBaseELNDataTypes = Arrays.asList(ElnBaseDataType.values()).stream().map(t -> t.getDataType())
					.collect(Collectors.toList());
			if (allBaseELNDataTypes.contains(dataTypeName)) {
				return e.getDataTypeName().startsWith(dataTypeName);
			}
			return e.getDataTypeName().equals(dataTypeName);
		};
		// Built once here, so both search steps share one snapshot of the tab orders.
		ExperimentEntryComparator comparator = getExperimentEntryComparator();

		ExperimentEntry ret = null;
		Set<ExperimentEntry> dependentEntries = this.getEntriesOfDependentSet(experimentEntry);
		ret = dependentEntries.stream().filter(entryOfDatatype)
				.filter(entry -> entryType.isInstance(entry))
				.max(comparator::compare).orElse(null);

		if (ret == null) {
			// Related ids are matched against the experiment's full entry list, so an id that has
			// no entry in the experiment is ignored.
			List<Long> linkSet = experimentEntry.getRelatedEntryIdList();
			Set<ExperimentEntry> linkedEntries = notebookExperiment.getExperimentEntryList(user).stream()
					.filter(entry -> linkSet.contains(entry.getExperimentEntryId()))
					.collect(Collectors.toSet());
			ret = linkedEntries.stream().filter(entryOfDatatype)
					.filter(entry -> entryType.isInstance(entry))
					.max(comparator::compare)
					.orElse(null);

		}

		if (ret == null) {
			List<ExperimentEntry> allAvailableEntries = notebookExperiment.getExperimentEntryList(user).stream()
					.filter(entryOfDatatype)
					.filter(entry -> entryType.isInstance(entry))
					.collect(Collectors.toList());
			// Keys take the form "order: name", for example "3: Samples". When two entries share a
			// key only the first is kept, so the second cannot be chosen in the dialog.
			Map<String, ExperimentEntry> entriesByDisplayName = allAvailableEntries.stream()
					.collect(Collectors.toMap(
							entry -> "" + entry.getOrder() + ": " + entry.getExperimentEntryName(),
							entry -> entry, (first, second) -> first));
			// Keys sort as strings, not as numbers, so "10: B" comes before "2: A".
			List<String> entryDisplayNames = entriesByDisplayName.keySet().stream()
					.sorted()
					.collect(Collectors.toList());
			// show list of available tables
			List<String> result = clientCallback.showListDialog(
					"No dependent entry of type " + dataTypeName + " has been found. Please select an entry.",
					entryDisplayNames, false, user);

			// A null or empty result aborts the whole lookup instead of returning null.
			if (result == null || result.isEmpty()) {
				throw new ExemplarCancelException();
			}

			// Only the first selected name is used.
			ret = entriesByDisplayName.get(result.iterator().next());
			experimentEntry.addRelatedEntryId(ret.getExperimentEntryId());
		}

		// The cast is unchecked, so the caller's T must fit the class passed as entryType, or a
		// ClassCastException appears at the call site.
		return (T) ret;
	}

	/**
	 * Return a set of entries that are linked to the current entry.
	 */
	public Set<ExperimentEntry> getEntryImplicitDependentSet()
			throws RemoteException, ServerException {
		// Reads the related-id list of the inherited current entry, not of a passed entry.
		// getEntriesOfDependentSet instead reads a given entry's dependency set.
		List<Long> linkSet = experimentEntry.getRelatedEntryIdList();
		// Get all the experiment entries belonging to the experiment.
		List<ExperimentEntry> entryList = notebookExperiment.getExperimentEntryList(user);
		// Filter out the linked entries
		Set<ExperimentEntry> linkEntries = entryList.stream()
				.filter(entry -> linkSet.contains(entry.getExperimentEntryId()))
				.collect(Collectors.toSet());
		return linkEntries;

	}

	/**
	 * Return a set of entries that the given entry depends on.
	 * 
	 */
	public Set<ExperimentEntry> getEntriesOfDependentSet(ExperimentEntry experimentEntry)
			throws RemoteException, ServerException {
		// Dependency ids that have no matching entry in the experiment are dropped. The set has no
		// order, so sort it with the comparator when order matters.
		Set<Long> dependencySet = experimentEntry.getDependencySet();
		// Filter out the experiment entries in the dependent set.
		List<ExperimentEntry> entryList = notebookExperiment.getExperimentEntryList(user);
		Set<ExperimentEntry> dependentEntries = entryList.stream()
				.filter(entry -> dependencySet.contains(entry.getExperimentEntryId()))
				.collect(Collectors.toSet());
		return dependentEntries;
	}

	/**
	 * Return a set of entries that depend on the given entry.
	 * 
	 */
	public Set<ExperimentEntry> getEntriesDependOnThisEntry(ExperimentEntry experimentEntry)
			throws RemoteException, ServerException {
		// Determine entries in notebook that depend on input entry. 
		Long entryId = experimentEntry.getExperimentEntryId();
		// Works in the reverse direction of getEntriesOfDependentSet: it scans every entry in the
		// experiment and keeps those whose dependency set holds this entry's id.
		List<ExperimentEntry> entryList = notebookExperiment.getExperimentEntryList(user);
		Set<ExperimentEntry> dependentEntries = entryList.stream()
				.filter(entry -> entry.getDependencySet().contains(entryId))
				.collect(Collectors.toSet());
		return dependentEntries;
	}

	/**
	 * Returns a list of entries linked to theEntry.
	 * 
	 */
	public List<ExperimentEntry> getLinkedEntries(ExperimentEntry theEntry)
			throws RemoteException, ServerException {
		// Get notebook experiment entries that link to this entry.
		long myEntryId = theEntry.getExperimentEntryId();
		// Works in the reverse direction of the related-id list: it keeps entries that list
		// theEntry's id among their related ids, whatever theEntry lists itself. The result
		// follows the server's list order.
		List<ExperimentEntry> results = notebookExperiment.getExperimentEntryList(user).stream()
				.filter(entry -> entry.getRelatedEntryIdList().contains(myEntryId))
				.collect(Collectors.toList());
		return results;
	}

	/**
	 * Returns a list of entries linked to theEntry that come after theEntry
	 * in the notebook.
	 * 
	 */
	public List<ExperimentEntry> getNextLinkedEntries(ExperimentEntry theEntry)
			throws RemoteException, ServerException {
		// Get notebook experiment entries that link to this entry.
		long order = theEntry.getOrder();
		ExperimentEntryComparator comparator = getExperimentEntryComparator();
		// The filter reads only the order number. A linked entry on another tab therefore passes
		// whenever its order is at least theEntry's, and an entry with an equal order is kept. The
		// survivors are then sorted by tab order, then by order.
		List<ExperimentEntry> results = getLinkedEntries(theEntry).stream()
				.filter(entry -> entry.getOrder() >= order)
				.sorted(comparator)
				.collect(Collectors.toList());
		return results;
	}

	/**
	 * Form and table entries store their base data type, so it is read directly. Every other entry
	 * type derives it from its data type name through ElnBaseDataType.
	 */
	public static final String getBaseDataType(ExperimentEntry entry) {
		// Corresponding base data type for table, form or plugin.
		String baseDataTypeName;
		switch (entry.getEnbEntryType()) {
		case Form:
			baseDataTypeName = ((ExperimentFormEntry) entry).getEnbBaseDataType();
			break;
		case Table:
			baseDataTypeName = ((ExperimentTableEntry) entry).getEnbBaseDataType();
			break;
		default:
			baseDataTypeName = ElnBaseDataType.getBaseDataType(entry.getDataTypeName());
			break;
		}
		return baseDataTypeName;
	}

	/**
	 * Removes the entry from the inherited notebook experiment on behalf of the inherited user.
	 */
	public void deleteEntry(ExperimentEntry entry) throws RemoteException, ServerException {
		notebookExperiment.removeExperimentEntry(entry, user);
	}

	/**
	 * Every other insert overload ends here: this method resolves the data type, copies the
	 * position into the criteria and creates the entry.
	 */
	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfType(Class<T> expEntryClass, String experimentEntryName, ExperimentEntryPosition position,
			String dataTypeName)
					throws RemoteException, ServerException, IllegalAccessException, IllegalArgumentException, 
	InvocationTargetException, ELNException {
		// A base ELN data type name is not used directly. A new ENB data type definition is
		// created from it on the server and the created definition's name is used instead, so each
		// such call adds a data type definition. Any other name is used as given.
		ElnBaseDataType baseDataType = ElnBaseDataType.getBaseDataTypeEnum(dataTypeName);
		String dataTypeToUse = null;
		if (baseDataType != null) {
			DataTypeDefinition dataTypeDef = dataMgmtServer.getDataTypeManager(user)
					.createEnbDataTypeDefinition(user, baseDataType.getDataType());
			dataTypeToUse = dataTypeDef.getDataTypeName();
		} else {
			dataTypeToUse = dataTypeName;
		}

		ExperimentEntryCriteria criteria = new ExperimentEntryCriteria(experimentEntryName,
				position.getOrder(), dataTypeToUse);
		// Each optional part of the position is copied only when it is set, so a null leaves the
		// criteria's own value in place.
		if (position.getColumnOrder() != null) {
			criteria.columnOrder = position.getColumnOrder();
		}
		if (position.getColumnSpan() != null) {
			criteria.columnSpan = position.getColumnSpan();
		}
		if (position.getNotebookExperimentTabId() != null) {
			criteria.notebookExperimentTabId = position.getNotebookExperimentTabId();
		}

		T entry = createNewExperimentEntryOfType(expEntryClass, criteria);
		return entry;
	}

	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfType(Class<T> expEntryClass, String experimentEntryName, ExperimentEntryPosition position,
			ElnBaseDataType elnDataType)
					throws RemoteException, ServerException, IllegalAccessException, 
	IllegalArgumentException, InvocationTargetException, ELNException {
		return insertNewExperimentEntryOfType(expEntryClass, experimentEntryName,
				position, elnDataType.getDataType());
	}

	@Deprecated
	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfType(Class<T> expEntryClass, String experimentEntryName, int position,
			String datatypeName) throws ELNException, RemoteException, ServerException, 
			IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Builds a position with no tab, span or column order; only the order is set.
		return insertNewExperimentEntryOfType(expEntryClass, experimentEntryName, 
				new ExperimentEntryPosition(null, position, null, null), datatypeName);
	}

	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfType(Class<T> expEntryClass, NotebookExperimentTab tab,
			String experimentEntryName,	int position, String datatypeName)
					throws RemoteException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, 
					ServerException, ELNException {
		// Works like the int overload but pins the entry to the given tab's id.
		return insertNewExperimentEntryOfType(expEntryClass, experimentEntryName, 
				new ExperimentEntryPosition(tab.getNotebookExperimentTabId(), position, null, null), datatypeName);
	}

	@Deprecated
	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfType(Class<T> expEntryClass, String experimentEntryName, int position, 
			ElnBaseDataType elnDataType) throws ELNException, RemoteException, ServerException, 
			IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Delegates through the deprecated string overload, so the enum's name goes through the
		// same base-type lookup as any other name.
		return insertNewExperimentEntryOfType(expEntryClass, experimentEntryName,
				position, elnDataType.getDataType());
	}

	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfType(Class<T> expEntryClass, NotebookExperimentTab tab,
			String experimentEntryName, int position, ElnBaseDataType elnDataType)
					throws ELNException, RemoteException, ServerException,
					IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		return insertNewExperimentEntryOfType(expEntryClass, tab, experimentEntryName, 
				position, elnDataType.getDataType());
	}

	@Deprecated
	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfTypeAtEnd(Class<T> expEntryClass, String experimentEntryName, 
			String datatypeName) throws RemoteException, ServerException, ELNException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Places the new entry after the highest order across the whole experiment, whatever the
		// tab. Example: orders 1, 3 and 2 give 4, and an empty experiment gives 1.
		List<ExperimentEntry> entryList = notebookExperiment.getExperimentEntryList(user);
		Integer maxOrder = entryList.stream().map(entry -> entry.getOrder())
				.max(Integer::compare)
				.orElse(0);
		return insertNewExperimentEntryOfType(expEntryClass, experimentEntryName, ++maxOrder, datatypeName);
	}

	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfTypeAtEnd(Class<T> expEntryClass, NotebookExperimentTab tab,
			String experimentEntryName, String datatypeName)
					throws RemoteException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, 
					ServerException, ELNException {
		// Only this tab's entries count, so the new entry goes after the last entry of that tab.
		List<ExperimentEntry> entryList = notebookExperiment.getNotebookExperimentTabEntryList(tab, user);
		Integer maxOrder = entryList.stream().map(entry -> entry.getOrder())
				.max(Integer::compare)
				.orElse(0);
		return insertNewExperimentEntryOfType(expEntryClass, tab, experimentEntryName, ++maxOrder, datatypeName);
	}

	@Deprecated
	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfTypeAtEnd(Class<T> expEntryClass, String experimentEntryName, ElnBaseDataType elnDataType)
			throws RemoteException, ServerException, ELNException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		return insertNewExperimentEntryOfTypeAtEnd(expEntryClass, experimentEntryName, 
				elnDataType.getDataType());
	}

	public <T extends ExperimentEntry> T 
	insertNewExperimentEntryOfTypeAtEnd(Class<T> expEntryClass, NotebookExperimentTab tab,
			String experimentEntryName, ElnBaseDataType elnDataType) throws RemoteException, 
			ServerException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, ELNException {
		// Computes the next order from the tab's entries in the same way as the string overload,
		// then inserts with the enum's data type.
		List<ExperimentEntry> entryList = notebookExperiment.getNotebookExperimentTabEntryList(tab, user);
		Integer maxOrder = entryList.stream().map(entry -> entry.getOrder())
				.max(Integer::compare)
				.orElse(0);
		return insertNewExperimentEntryOfType(expEntryClass, tab, experimentEntryName, 
				++maxOrder, elnDataType);
	}

	private <T extends ExperimentEntry> T 
	createNewExperimentEntryOfType(Class<T> expEntryClass, ExperimentEntryCriteria criteria) 
			throws RemoteException, ServerException, ELNException, 
			IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		T entry = null;
		// Dispatch compares exact classes, so a subclass of a supported entry class falls through
		// to the ELNException.
		if (expEntryClass == ExperimentAttachmentEntry.class) {
			entry = (T) (notebookExperiment.addExperimentAttachmentEntry(criteria, user));
		} else if (expEntryClass == ExperimentTableEntry.class) {
			entry = (T) (notebookExperiment.addExperimentTableEntry(criteria, user));
		} else if (expEntryClass == ExperimentFormEntry.class) {
			entry = (T) (notebookExperiment.addExperimentFormEntry(criteria, user));
		} else if (expEntryClass == ExperimentPluginEntry.class) {
			entry = (T) (notebookExperiment.addExperimentPluginEntry(criteria, user));
		} else {
			throw new ELNException(getExemplarContext(), "Unsupported entry class name: " + expEntryClass.getName());
		}

		return entry;
	}

	/**
	 * Lists the base data types that setPredefinedFieldsOnEntry refuses; it also refuses entries
	 * with no recognised base type.
	 */
	private static final Set<ElnBaseDataType>UNSUPPORTED_DATATYPES = new HashSet<>(Arrays.asList(ElnBaseDataType.EXPERIMENT));
	
	/**
	 * Copies the named predefined fields of the entry's base type onto the entry's own data type
	 * and places them all on a form called "General". It stores the definitions and returns a
	 * freshly read entry rather than the argument.
	 */
	public <T extends ExperimentEntry> T 
	setPredefinedFieldsOnEntry(T experimentEntry,
			 List<String> predefinedFieldNames)
					throws RemoteException, ServerException, NoSuchDataFieldException {
		ElnBaseDataType baseDataType = ElnBaseDataType.getBaseDataTypeEnum(experimentEntry.getDataTypeName());
		if (baseDataType == null || UNSUPPORTED_DATATYPES.contains(baseDataType)) {
			throw new UnsupportedOperationException(
					"Unable to set predefined fields on an entry with data type '" + 
							experimentEntry.getDataTypeName() + "'.");
		}
		// For sample detail entries, start the field order at 2 instead of 0
		int startOrder = (ElnBaseDataType.SAMPLE_DETAIL.equals(baseDataType))? 2 : 0;
		// This is the collection of all predefined fields.
		EnbPredefinedFieldManager enbManager = dataMgmtServer.getEnbPredefinedFieldManager(user);
		DataFieldDefinitionManager dataFieldDefManager = dataMgmtServer.getDataFieldDefManager(user);
		// This is a collection of all fields associated with the data type.
		DataFieldDefinitions elnDataFieldDefs = dataMgmtServer
				.getDataFieldDefManager(user).getDataFieldDefinitions(experimentEntry.getDataTypeName());
		for (String field: predefinedFieldNames) {
			// Each definition is cloned through serialization, so the edits below change a copy
			// and not the object the predefined-field manager returned. A null from the manager is
			// still null after cloning and is caught below.
			DataFieldDefinition dataFieldDefinition = SerializationUtils.clone(
					enbManager.getEnbPredefinedField(baseDataType.getDataType(), field, user));
			// An unknown name throws here, before the store call at the end runs.
			if (dataFieldDefinition == null) {
				throw new NoSuchDataFieldException("No Predefined Field defined for " + field);
			}
			dataFieldDefinition.dataTypeName = experimentEntry.getDataTypeName();
			// Orders are assigned one after another in list order from the start value. Example:
			// three fields on a sample detail entry get 2, 3 and 4; on other types they get 0, 1
			// and 2.
			dataFieldDefinition.order = startOrder++;
			dataFieldDefinition.formName = "General";
			elnDataFieldDefs.set(dataFieldDefinition);
		}

		// add the data form
		DataForm form = new DataForm(baseDataType.getDataType(), "General", 0);
		// The "General" form is added under the base data type name with form order 0.
		elnDataFieldDefs.addDataForm(form);
		// A form entry must also point at the "General" form. It is saved through a notebook
		// experiment looked up by the entry's own experiment id, not through the inherited
		// experiment.
		if (experimentEntry instanceof ExperimentFormEntry) {
			ExperimentFormEntry formEntry = (ExperimentFormEntry)experimentEntry;
			formEntry.setFormName("General");
			dataMgmtServer.getNotebookExperimentManager(user).getNotebookExperiment(formEntry.getNotebookExperimentId(), user).setExperimentEntry(formEntry, user);
		}
		// All definitions gathered above are stored in one call, which passes the client callback.
		dataFieldDefManager.setEnbDataFieldDefinitions(user, elnDataFieldDefs, clientCallback.getClientCallbackRMI());
		// Re-reads the entry from its own notebook experiment. The passed object is not refreshed
		// here, so callers should keep the returned entry.
		NotebookExperiment notebookExperiment = 
				dataMgmtServer.getNotebookExperimentManager(user).getNotebookExperiment(
				experimentEntry.getNotebookExperimentId(), user);
		return (T)notebookExperiment.getExperimentEntry(experimentEntry.getExperimentEntryId(), user);
	}

	/**
	 * Adds predefined fields to an experiment-detail or sample-detail entry by editing its data
	 * type definition and default layout, not its field definition list. The entry is re-read by
	 * id first, and that copy is returned; it is read before the changes are stored.
	 */
	public ExperimentEntry addPredefinedFieldsOnEntry(ExperimentEntry experimentEntry,
			List<String> predefinedFieldNames)
					throws Exception {
		
		ExperimentEntry theExperimentEntry = notebookExperiment.getExperimentEntry(
				experimentEntry.getExperimentEntryId(), user);
		if (theExperimentEntry == null || theExperimentEntry.getDataTypeName() == null) {
			throw new UnsupportedOperationException(
					"Unable to set predefined fields on a null experiment entry.");
		}
		String entryDataTypeName = theExperimentEntry.getDataTypeName();
		
		// Only entries whose base type, taken from the whole entry by ElnBaseDataType, is
		// experiment detail or sample detail get past this check.
		boolean validType = ElnBaseDataType.EXPERIMENT_DETAIL.getDataType().equals(ElnBaseDataType.getBaseDataType(theExperimentEntry))||
		ElnBaseDataType.SAMPLE_DETAIL.getDataType().equals(ElnBaseDataType.getBaseDataType(theExperimentEntry));
		if (!validType) {
			throw new UnsupportedOperationException(
					"Unable to set predefined fields on an experiment entry with data type '" + entryDataTypeName + "'.");
		}
		EnbPredefinedFieldManager enbManager = dataMgmtServer.getEnbPredefinedFieldManager(user);

		dataMgmtServer.getDataFieldDefManager(user).getDataFieldDefinitions(entryDataTypeName);

		//Get the last tab of the layout
		DataTypeLayout layout = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(entryDataTypeName).getDefaultDataTypeLayout(user);
		List<DataTypeTabDefinition>tabs = layout.getDataTypeTabDefinitionList();
		DataTypeTabDefinition lastTab = null;
		// Picks the tab with the highest tab order. On a tie the earlier tab in the list is kept,
		// because the test is strictly greater.
		for(DataTypeTabDefinition tab : tabs)
		{
			if(lastTab == null || tab.getTabOrder()>lastTab.getTabOrder())
			{
				lastTab = tab;
			}
		}
		
		//Get the first form component of the last tab
		List<DataTypeLayoutComponent> components = lastTab.getDataTypeLayoutComponentList();
		DataFormComponent formComponent = null;
		// Only the first data form component on that tab receives the new field positions.
		for(DataTypeLayoutComponent component : components)
		{
			if(component instanceof DataFormComponent)
			{
				formComponent = (DataFormComponent) component;
				break;
			}
		}
		
		
		String predefinedType = null;
		// Chooses the predefined field source from the base type checked above; anything that is
		// not experiment detail at this point is sample detail.
		if (ElnBaseDataType.EXPERIMENT_DETAIL.getDataType().equals(ElnBaseDataType.getBaseDataType(theExperimentEntry))) {
			predefinedType =  "ELNExperimentDetail";
		} else {
			predefinedType = "ELNSampleDetail";
		}
		//Get data type definition
		DataTypeManager dataTypeDefMan = dataMgmtServer.getDataTypeManager(user);
		DataTypeDefinition dataTypeDef = dataTypeDefMan.getDataTypeDefinition(entryDataTypeName);
		//Iterate through each requested field and add it to the form
		for (String field: predefinedFieldNames) {
			
			//Pull the field information from the predefined fields and add it to the new entry
			VeloxFieldDefinition<?> fieldDefinition = enbManager.getEnbPredefinedFieldDefinition(
					predefinedType,
					field, 
					user);
			
			// An unknown name throws before the definition is stored at the end.
			if (fieldDefinition == null) {
				throw new NoSuchDataFieldException("No Predefined Field defined for " + field);
			}
			// Each field is moved onto the entry's data type, set on its definition, and its
			// position is added to the chosen form component.
			fieldDefinition.setDataTypeName(theExperimentEntry.getDataTypeName());
			dataTypeDef.setVeloxFieldDefinition(fieldDefinition, user);
			formComponent.setFieldDefinitionPosition(fieldDefinition.fieldPositionBuilder().build());
		}
		// The edited component, tab and layout are written back from the inside out, and the
		// definition is stored once, after all fields are placed.
		lastTab.setDataTypeLayoutComponent(formComponent);
		layout.setDataTypeTabDefinition(lastTab);
		dataTypeDef.setDataTypeLayout(layout, user);
		dataTypeDefMan.storeEnbDataTypeDefinition(user, dataTypeDef);
		return theExperimentEntry;
	}
	
	/**
	 * Expands a predefined field set into field names, drops the skipped ones and passes the rest
	 * to setPredefinedFieldsOnEntry. fieldsToSkip must not be null, because the HashSet
	 * constructor rejects null.
	 */
	public <T extends ExperimentEntry> T setPredefinedFieldSetOnEntry(T experimentEntry,
			String predefinedFieldSetName, Collection<String>fieldsToSkip)
					throws RemoteException, ServerException, NoSuchDataFieldException {
		Set<String>fieldsToSkip_Set = new HashSet<>(fieldsToSkip);
		ElnDefinitionsManager elnDefinitionsManager = new ElnDefinitionsManager(getExemplarContext());
		List<DataFieldDefinition>fieldDefs = elnDefinitionsManager.getDataFieldDefinitionListForPredefinedFieldSet(predefinedFieldSetName);
		// Need to sort field by ascending order, then work down the list.
		Collections.sort(fieldDefs, new Comparator<DataFieldDefinition>() {
			@Override
			public int compare(DataFieldDefinition o1, DataFieldDefinition o2) {
				return Integer.compare(o1.order, o2.order);
			}
		});
		List<String>fieldNames = fieldDefs.stream()
				.map(field -> field.dataFieldName)
				.filter(fieldName -> !fieldsToSkip_Set.contains(fieldName))
				.collect(Collectors.toList());
		return setPredefinedFieldsOnEntry(experimentEntry, fieldNames);
	}

	public <T extends ExperimentEntry> T setPredefinedFieldSetOnEntry(T experimentEntry,
			String predefinedFieldSetName)
					throws RemoteException, ServerException, NoSuchDataFieldException {
		// Passes an empty list, so no field is skipped.
		return setPredefinedFieldSetOnEntry(experimentEntry, predefinedFieldSetName,
				new ArrayList<>());
	}

	public ExperimentEntryPosition getEntryPosition(ExperimentEntry entry) throws RemoteException, ServerException,
			ELNException {
		// Captures tab id, order, span and column order in the constructor's argument order, so
		// the result can be passed to an insert overload to place a new entry where this one sits.
		ExperimentEntryPosition pos = new ExperimentEntryPosition(entry.getNotebookExperimentTabId(), entry.getOrder(), entry.getColumnSpan(),
				entry.getColumnOrder());
		return pos;
	}
	
	/**
	 * Check if the entry contains at least one of the specified predefined field sets.
	 */
	public boolean doesEntryContainFieldSet(ExperimentEntry entry, String... fieldSetName) 
			throws RemoteException, ServerException {
		// Uses the any-match form: the result is true when at least one named set is on the entry.
		return doesEntryContainFieldSet(entry, false, fieldSetName);
	}

	/**
	 * Check if the entry contains the specified predefined field sets.  If requireAll == true,
	 * then all of the supplied predefined field sets must be defined on the entry.  If
	 * requireAll == false, then only one of the supplied predefined field sets need be
	 * defined on the entry.
	 */
	public boolean doesEntryContainFieldSet(ExperimentEntry entry, boolean requireAll, String... fieldSetName) 
			throws RemoteException, ServerException {
		// Null or empty input returns false without contacting the server, and so does any entry
		// that is neither a table nor a form.
		if (entry == null || fieldSetName == null || fieldSetName.length == 0) {
			return false;
		}
		if (!(entry instanceof ExperimentTableEntry) && 
				!(entry instanceof ExperimentFormEntry)) {
			return false;
		}
		// Convert the predefined field set names to field set ids.
		EnbPredefinedFieldManager predefinedFieldManager = 
				getManager(EnbPredefinedFieldManager.class);
		Set<String>fieldSetNamesToCheck = new HashSet<>(Arrays.asList(fieldSetName));
		Set<Long>fieldSetIdsToCheck = new HashSet<>();
		// Names are resolved to ids across all field sets; a name with no matching field set is
		// dropped.
		for (EnbFieldSetInfo fieldSetInfo: predefinedFieldManager.getEnbFieldSetInfoList(user)) {
			if (fieldSetNamesToCheck.contains(fieldSetInfo.getFieldSetName())) {
				fieldSetIdsToCheck.add(fieldSetInfo.getFieldSetId());
			}
		}
		// Make sure we found at least one field set to check.
		if (fieldSetIdsToCheck.isEmpty()) {
			// If none of the names resolve, the answer is false even when requireAll is true.
			return false;
		}
		List<Long>entryFieldSetIdList = null;
		if (entry instanceof ExperimentTableEntry) {
			entryFieldSetIdList = ((ExperimentTableEntry)entry).getFieldSetIdList();
		} else if (entry instanceof ExperimentFormEntry) {
			entryFieldSetIdList = ((ExperimentFormEntry)entry).getFieldSetIdList();
		}
		// Example: names A and B resolve to ids 5 and 7, and the entry holds [7]. The difference
		// is {5}, so requireAll gives false and any-match gives true because 1 < 2. With A and an
		// unknown name C, requireAll checks only A.
		Set<Long>fieldSetIdsNotOnEntry = new HashSet<>(fieldSetIdsToCheck);
		fieldSetIdsNotOnEntry.removeAll(entryFieldSetIdList);
		if (requireAll) {
			return fieldSetIdsNotOnEntry.isEmpty();
		} else {
			return fieldSetIdsNotOnEntry.size() < fieldSetIdsToCheck.size();
		}
	}
	
	public NotebookExperimentTab getOrCreateExperimentEntryTab(String tabName)  
			throws RemoteException, ServerException {
		// Matches the tab name exactly and case-sensitively, and the first match in the server's
		// list wins. A missing tab is created with no entries.
		NotebookExperimentTab ret = 
				notebookExperiment.getNotebookExperimentTabList(user).stream()
						.filter(tab -> tabName.equals(tab.getNotebookExperimentTabName()))
						.findFirst().orElse(null);
		if (ret == null) {
			return notebookExperiment.addNotebookExperimentTab(tabName, Arrays.asList(), user);
		}
		
		return ret;
	}
	
	
	public NotebookExperimentTab getFirstTabOfExperiment()
			throws RemoteException, ServerException {
		return getFirstTabOfExperiment(notebookExperiment, user);
	}

	/**
	 * "First" means first in the list the server returns. An experiment with no tabs gets a new
	 * tab named "New Notebook Tab", so a tab is always returned.
	 */
	public static NotebookExperimentTab getFirstTabOfExperiment(NotebookExperiment notebookExperiment, User user)
			throws RemoteException, ServerException {
		NotebookExperimentTab tab = notebookExperiment.getNotebookExperimentTabList(user).stream()
				.findFirst().orElse(null);
		if (tab == null) {
			// there should always be one tab.
			return notebookExperiment.addNotebookExperimentTab("New Notebook Tab", Arrays.asList(), user);
		}

		return tab;
	}

	/**
	 * Takes the tab id from the current entry if there is one, otherwise from the pending entry
	 * position. It falls back to the first tab when neither supplies an id.
	 */
	public NotebookExperimentTab getCurrentExperimentTab() 
			throws RemoteException, ServerException {
		Long tabId = null;
		if (experimentEntry != null) {
			tabId = experimentEntry.getNotebookExperimentTabId();
		} else if (experimentEntryPosition != null) {
			tabId = experimentEntryPosition.getNotebookExperimentTabId();
		}
		if (tabId == null) {
			return getFirstTabOfExperiment();
		}

		final Long tabIdFinal = tabId;
		// Ids are compared as long values, not as Long references. When the id matches no tab the
		// method returns null and does not fall back.
		NotebookExperimentTab tab = notebookExperiment.getNotebookExperimentTabList(user).stream()
				.filter(t -> t.getNotebookExperimentTabId() == tabIdFinal.longValue())
				.findFirst().orElse(null);

		return tab;
	}

	public ExperimentEntryComparator getExperimentEntryComparator()
			throws RemoteException, ServerException {
		// The tab map is a snapshot taken at this call, so tabs created later are missing from it.
		return new ExperimentEntryComparator(getTabByTabId());
	}

	private HashMap<Long, NotebookExperimentTab> getTabByTabId() 
			throws ServerException, RemoteException {
		HashMap<Long, NotebookExperimentTab> tabIdsToTab = new HashMap<>();
		List<NotebookExperimentTab> tabs = notebookExperiment.getNotebookExperimentTabList(user);
		for (NotebookExperimentTab tab : tabs) {
			tabIdsToTab.put(tab.getNotebookExperimentTabId(), tab);
		}
		return tabIdsToTab;
	}

	/**
	 * Tab order decides between entries on different tabs, and entry order decides within one tab.
	 * Both entries' tabs must be in the map, or get returns null and compare throws. Example: an
	 * entry at order 9 on a tab of order 1 sorts before an entry at order 1 on a tab of order 2.
	 */
	public static class ExperimentEntryComparator implements Comparator<ExperimentEntry> {
		private final HashMap<Long, NotebookExperimentTab> tabIdsToTab;

		public ExperimentEntryComparator(HashMap<Long, NotebookExperimentTab> tabIdsToTab) {
			this.tabIdsToTab = tabIdsToTab;
		}

		@Override
		public int compare(ExperimentEntry e1, ExperimentEntry e2) {
			if (!e1.getNotebookExperimentTabId().equals(e2.getNotebookExperimentTabId())) {
				NotebookExperimentTab e1Tab = tabIdsToTab.get(e1.getNotebookExperimentTabId());
				NotebookExperimentTab e2Tab = tabIdsToTab.get(e2.getNotebookExperimentTabId());
				return e1Tab.getTabOrder().compareTo(e2Tab.getTabOrder());
			} else {
				// Within one tab only the order is compared, so two entries with the same order
				// compare as equal.
				return new Integer(e1.getOrder()).compareTo(e2.getOrder());
			}
		}
	}
}
