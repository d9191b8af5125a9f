/*
 * Stages edits to the plugin's notebook experiment in memory and writes them back in one pass.
 * Insert calls create the entry on the experiment at once and shift the orders of later cached
 * entries in the same tab. Deletions, reorders, table record additions and removals, and record
 * assignments for form and attachment entries wait in the sets and multimaps below until
 * storeELNChanges sends them and reloads the cache. clearCacheRollbackChanges instead removes the
 * entries created since the last reload. The insert, delete and record-changing methods also fire
 * events, by reflection, at registered objects whose methods carry a matching ElnManagerSubscribe
 * annotation.
 */
package com.renlavex.sapioelnutils.shared.utils;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.IoError;
import com.renlavex.api.datarecord.NotFound;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment.NotebookExperimentStatus;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.singleton.IgnoreAccessRestriction;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;
import com.renlavex.sapioelnutils.exception.ELNException;
import com.renlavex.sapioelnutils.shared.helpers.ExperimentEntryHelper;
import com.renlavex.sapioelnutils.shared.utils.ElnManagerSubscribe.EventType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class is intended to facilitate all state manipulations involving experiment entries. Obtain it via
 * getInstance(ElnManager.class).
 */
public class ElnManager extends ElnManagerBase {

	/**
	 * Builds the object's context variables and rolls back any pending changes made through the object's external APIs.
	 */
	@IgnoreAccessRestriction
	protected ElnManager(ExemplarContext context) throws RemoteException, ServerException {
		// Fills notebookExperiment and the other plugin context fields, which the rollback below
		// reads, so it has to run first.
		super(context);
		recMan = getInstance(RecordModelManager.class);
		instMan = recMan.getInstanceManager();
		relationshipMan = recMan.getRelationshipManager();

		// The pending sets are still empty here, so this only fills the entry caches from the
		// experiment's current entry list. When the plugin context has no experiment, the caches
		// stay empty.
		clearCacheRollbackChanges();
	}

	protected RecordModelManager recMan;
	protected RecordModelInstanceManager instMan;
	protected RecordModelRelationshipManager relationshipMan;

	/**
	 * Holds one model per form or attachment entry, filled by getEntryModel and
	 * setRecordToExperimentEntry, so a staged assignment is returned before it is stored.
	 */
	protected Map<ExperimentEntry, RecordModel> entryToRecordModel = new HashMap<ExperimentEntry, RecordModel>();

	/**
	 * Entries created in the experiment that have not been stored yet.
	 */
	protected Set<ExperimentEntry> entriesToAdd = new HashSet<ExperimentEntry>();
	/**
	 * Existing entries whose order has changed and must be stored.
	 */
	protected Set<ExperimentEntry> entriesToEdit = new HashSet<ExperimentEntry>();
	/**
	 * Entries to remove from the experiment when changes are stored.
	 */
	protected Set<ExperimentEntry> entriesToDelete = new HashSet<ExperimentEntry>();
	/**
	 * Entries reported back for refreshing once changes are stored.
	 */
	protected Set<ExperimentEntry> entriesToRefresh = new HashSet<ExperimentEntry>();

	/**
	 * Cached experiment entries grouped by their tab id.
	 */
	protected Multimap<Long, ExperimentEntry> tabToExperimentEntries = HashMultimap.create();
	/**
	 * Cached experiment entries grouped by their status.
	 */
	protected Multimap<ExperimentEntryStatus, ExperimentEntry> entryStatusToEntries = HashMultimap.create();
	/**
	 * Cached experiment entries grouped by their entry type.
	 */
	protected Multimap<EnbEntry.EnbEntryType, ExperimentEntry> entryTypeToEntries = HashMultimap.create();

	/**
	 * ArrayListMultimap keeps insertion order and repeated pairs. A staged add and a later staged
	 * remove of the same pair cancel out one occurrence, and the reverse order does the same.
	 */
	protected Multimap<ExperimentTableEntry, RecordModel> modelsToAddForTableEntries = ArrayListMultimap.create();
	protected Multimap<ExperimentTableEntry, RecordModel> modelsToRemoveForTableEntries = ArrayListMultimap.create();

	/**
	 * Only one model per entry is kept, so a later set for the same entry replaces the earlier
	 * one.
	 */
	protected Map<ExperimentFormEntry, RecordModel> modelsToSetForFormEntries = new HashMap<ExperimentFormEntry, RecordModel>();
	protected Map<ExperimentAttachmentEntry, RecordModel> modelsToSetForAttachmentEntries = new HashMap<ExperimentAttachmentEntry, RecordModel>();

	/**
	 * Given an experiment entry, return it as a RecordModel
	 */
	public RecordModel getEntryModel(ExperimentEntry entry) throws RemoteException, NotFound, IoError {
		return getEntryModel(entry, RecordModel.class);
	}

	/**
	 * Given an experiment entry, return its record as a model of the given class
	 */
	public <T extends RecordModel> T getEntryModel(ExperimentEntry entry, Class<T> clazz) throws RemoteException, NotFound, IoError {
		// A cached or staged model wins over the record id the entry currently holds, and is
		// rewrapped as the requested class.
		if (entryToRecordModel.containsKey(entry)) {
			return instMan.wrap(entryToRecordModel.get(entry), clazz);
		}
		if (entry instanceof ExperimentFormEntry) {
			ExperimentFormEntry formEntry = (ExperimentFormEntry) entry;
			// Loads the record named by the entry's stored record id and data type name.
			DataRecord entryRec = dataRecordManager.querySystemForRecord(formEntry.getRecordId(), formEntry.getDataTypeName(), user);

			// Plain RecordModel goes through the untyped add; any other class is built with
			// addExistingRecordOfType. Either way the result is cached for later calls.
			T model = clazz == RecordModel.class ? (T) instMan.addExistingRecord(entryRec) : instMan.addExistingRecordOfType(entryRec, clazz);
			entryToRecordModel.put(entry, model);
			return model;
		}
		else if (entry instanceof ExperimentTableEntry) {
			// Table entries hold many records, so they are served by getEntryModels or
			// getRecordFromExperimentEntry instead.
			throw new UnsupportedOperationException(
					"getEntryModel(entry) returning RecordModel does not support table entries! Use getRecordFromExperimentEntry instead.");
		}
		else if (entry instanceof ExperimentAttachmentEntry) {
			ExperimentAttachmentEntry attachmentEntry = (ExperimentAttachmentEntry) entry;
			DataRecord entryRec = dataRecordManager.querySystemForRecord(attachmentEntry.getRecordId(), attachmentEntry.getDataTypeName(), user);

			T model = clazz == RecordModel.class ? (T) instMan.addExistingRecord(entryRec) : instMan.addExistingRecordOfType(entryRec, clazz);
			entryToRecordModel.put(entry, model);
			return model;
		}
		else {
			throw new UnsupportedOperationException(
					"getEntryModel(entry) returning RecordModel does not support this ENB entry type!");
		}
	}

	public Collection<RecordModel> getEntryModels(ExperimentEntry entry) throws Throwable {
		return getEntryModels(entry, RecordModel.class);
	}

	public <T extends RecordModel> Collection<T> getEntryModels(ExperimentEntry entry, Class<T> clazz) throws Throwable {
		// Form and attachment entries yield a one-element list. Table entries yield their stored
		// records with the staged adds and removes applied.
		if (entry instanceof ExperimentFormEntry || entry instanceof ExperimentAttachmentEntry) {
			return Arrays.asList(getEntryModel(entry, clazz));
		}
		else if (entry instanceof ExperimentTableEntry) {
			return getRecordFromExperimentEntry((ExperimentTableEntry) entry, clazz);
		}
		else {
			throw new UnsupportedOperationException(
					"getEntryModel(entry) returning RecordModel does not support this ENB entry type!");
		}
	}

	/**
	 * Call this function if the user makes any modifications to an experiment which should be reverted
	 */
	public void clearCacheRollbackChanges() throws RemoteException, ServerException {
		// Each entry in entriesToAdd already exists on the experiment, because insert created it
		// there. Later entries in its tab move down one to close the gap; for example, an entry
		// added at order 3 in a tab with others at 4 and 5 leaves those at 3 and 4.
		for (ExperimentEntry entry : entriesToAdd) {

			decrementAllEntriesInTabAfterOrder(entry.getNotebookExperimentTabId(), entry.getOrder());

			notebookExperiment.removeExperimentEntry(entry, user);
		}

		// Drops all other staged work without sending it, then reloads the caches from the
		// experiment.
		clearCache();

	}

	/**
	 * Empties the pending sets, the model maps and the three index multimaps, then rebuilds the
	 * indexes from the experiment's stored entry list.
	 */
	private void clearCache() throws RemoteException, ServerException {
		entriesToAdd.clear();
		entriesToEdit.clear();
		entriesToDelete.clear();

		tabToExperimentEntries.clear();
		entryStatusToEntries.clear();
		entryTypeToEntries.clear();

		entryToRecordModel.clear();

		modelsToAddForTableEntries.clear();
		modelsToRemoveForTableEntries.clear();

		modelsToSetForFormEntries.clear();
		modelsToSetForAttachmentEntries.clear();

		// Without an experiment in the plugin context, the indexes stay empty.
		if (notebookExperiment != null) {
			List<ExperimentEntry> entries = notebookExperiment.getExperimentEntryList(user);
			for (ExperimentEntry entry : entries) {
				addExperimentEntryToCache(entry);
			}
		}
	}

	/**
	 * Sends staged work in a fixed order: new and reordered entries, then deletions, then table
	 * record adds, then table record removals, then form and attachment record assignments.
	 * Afterwards the caches are reloaded.
	 */
	public EnbPluginResult storeELNChanges() throws RemoteException, ServerException {

		Set<ExperimentEntry> toUpdate = new HashSet<ExperimentEntry>();
		// Merging into one set sends an entry once, even if it was both inserted and reordered.
		if (!entriesToAdd.isEmpty() || !entriesToEdit.isEmpty()) {
			Set<ExperimentEntry> allEntriesToRefresh = new HashSet<ExperimentEntry>();
			allEntriesToRefresh.addAll(entriesToAdd);
			allEntriesToRefresh.addAll(entriesToEdit);
			notebookExperiment.setExperimentEntryList(allEntriesToRefresh.stream().collect(Collectors.toList()), user);
			toUpdate.addAll(allEntriesToRefresh);
		}
		if (!entriesToDelete.isEmpty()) {
			// An entry inserted and then deleted was taken out of entriesToAdd by
			// deleteEntryFromExperiment, so it is only removed here.
			for (ExperimentEntry entry : entriesToDelete) {
				notebookExperiment.removeExperimentEntry(entry, user);
			}
		}

		for (ExperimentTableEntry tableEntry : modelsToAddForTableEntries.keySet()) {
			Collection<RecordModel> modelsToInsert = modelsToAddForTableEntries.get(tableEntry);

			// Converts the staged models to their DataRecords for the add call.
			notebookExperiment.addRecordsToTableEntry(tableEntry, RecordModelUtil.getDataRecordList(modelsToInsert), user);
		}

		for (ExperimentTableEntry tableEntry : modelsToRemoveForTableEntries.keySet()) {
			Collection<RecordModel> modelsToDelete = modelsToRemoveForTableEntries.get(tableEntry);

			// The removal call takes record ids only, so each model is reduced to its id.
			notebookExperiment.removeRecordsFromTableEntry(tableEntry,
					modelsToDelete.stream().map(model -> model.getRecordId()).collect(Collectors.toList()), user);

		}

		for (ExperimentFormEntry formEntry : modelsToSetForFormEntries.keySet()) {
			RecordModel model = modelsToSetForFormEntries.get(formEntry);
			// Only the entry object changes here; the setExperimentEntryList call below saves it.
			formEntry.setRecordId(model.getRecordId());
		}

		for (ExperimentAttachmentEntry attEntry : modelsToSetForAttachmentEntries.keySet()) {
			RecordModel model = modelsToSetForAttachmentEntries.get(attEntry);
			attEntry.setRecordId(model.getRecordId());
			// The attachment entry takes both the id and the name of its staged record.
			attEntry.setAttachmentName(model.getDataRecord().getName(user));
		}

		Set<ExperimentEntry> entriesToSet = new HashSet<ExperimentEntry>();
		entriesToSet.addAll(modelsToSetForFormEntries.keySet());
		entriesToSet.addAll(modelsToSetForAttachmentEntries.keySet());

		// Saves every form and attachment entry changed above in one call; the list is empty when
		// nothing was set.
		notebookExperiment.setExperimentEntryList(entriesToSet.stream().collect(Collectors.toList()), user);

		clearCache();

		// entriesToRefresh is read after clearCache, which does not empty that set.
		return new EnbPluginResult(true, entriesToRefresh.toArray(new ExperimentEntry[0]));

	}

	/**
	 * Loaded on first use and reused for the life of this manager.
	 */
	protected DataRecord notebookExpRecord = null;
	protected String expDataType = null;

	public RecordModel getNotebookExperimentModel() throws RemoteException, ServerException {
		if (notebookExpRecord == null) {
			notebookExpRecord = notebookExperiment.getExperimentDataRecord(user);
			expDataType = notebookExpRecord.getDataTypeName();
		}
		// Wraps the cached record as its own data type on each call.
		return instMan.addExistingRecordOfType(notebookExpRecord, expDataType);
	}

	public <T extends ExperimentEntry> T insertExperimentEntryOfType(Class<T> expEntryClass, String experimentEntryName,
			ExperimentEntryPosition position, String datatypeName)
			throws ELNException, RemoteException, ServerException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

		// The criteria take the order, column order, column span and tab id from the requested
		// position.
		ExperimentEntryCriteria criteria = new ExperimentEntryCriteria(experimentEntryName, position.getOrder(), datatypeName);
		criteria.columnOrder = position.getColumnOrder();
		criteria.columnSpan = position.getColumnSpan();
		criteria.notebookExperimentTabId = position.getNotebookExperimentTabId();
		// Increment all entries at or later in this position, then create this new one
		incrementAllEntriesInTabAtOrAfterOrder(position.getNotebookExperimentTabId(), position.getOrder());
		// Created after the shift, so the new entry keeps the requested order. For example, with
		// tab orders 1, 2 and 3 and an insert at 2, the old 2 and 3 become 3 and 4 and the new
		// entry sits at 2.
		T entry = createNewExperimentEntryOfType(expEntryClass, criteria);

		// Indexing it by tab means a later insert in the same tab shifts it too.
		addExperimentEntryToCache(entry);
		// Tracked so store saves it and a rollback removes it from the experiment.
		entriesToAdd.add(entry);

		return entry;
	}

	public <T extends ExperimentEntry> T insertExperimentEntryOfTypeAtEnd(Class<T> expEntryClass, String experimentEntryName,
			String datatypeName) throws RemoteException, ServerException, ELNException, IllegalAccessException, IllegalArgumentException,
					InvocationTargetException {
		// Reads the experiment's entry list, not the cache.
		List<ExperimentEntry> entryList = notebookExperiment.getExperimentEntryList(user);

		// Takes the highest order plus one; orders 1, 4 and 2 give 5, and an empty experiment
		// gives 0 + 1 = 1. No shift is needed because nothing sits after it.
		Integer maxOrder = entryList.stream().map(entry -> entry.getOrder()).max(Integer::compare).orElse(0);
		maxOrder++;

		ExperimentEntryCriteria criteria = new ExperimentEntryCriteria(experimentEntryName, maxOrder, datatypeName);
		T entry = createNewExperimentEntryOfType(expEntryClass, criteria);

		addExperimentEntryToCache(entry);
		entriesToAdd.add(entry);
		return entry;
	}

	private <T extends ExperimentEntry> T createNewExperimentEntryOfType(Class<T> expEntryClass, ExperimentEntryCriteria criteria)
			throws RemoteException, ServerException, ELNException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

		T entry = null;

		// Matches the exact class, so a subclass of a supported type falls through to the
		// exception.
		if (expEntryClass == ExperimentAttachmentEntry.class) {
			entry = (T) notebookExperiment.addExperimentAttachmentEntry(criteria, user);
		}
		else if (expEntryClass == ExperimentTableEntry.class) {
			entry = (T) notebookExperiment.addExperimentTableEntry(criteria, user);
		}
		else if (expEntryClass == ExperimentFormEntry.class) {
			entry = (T) notebookExperiment.addExperimentFormEntry(criteria, user);
		}
		else if (expEntryClass == ExperimentPluginEntry.class) {
			entry = (T) notebookExperiment.addExperimentPluginEntry(criteria, user);

		}
		else {
			throw new ELNException(getExemplarContext(), "Unsupported entry class name: " + expEntryClass.getName());
		}

		// Listeners receive only the new entry, and run after it already exists on the experiment.
		triggerEventOfType(EventType.ADD_ENTRY, entry);
		// Clears any pending deletion of an equal entry, so store will not remove it.
		entriesToDelete.remove(entry);

		return entry;
	}

	/**
	 * Assuming entries are up to date within the experiment entries list, increment the order of all entries in the tab which are at or after
	 * the order specified
	 */
	protected void incrementAllEntriesInTabAtOrAfterOrder(Long tabId, Integer order) {
		// Works only on cached entries of the tab. Each shifted entry joins entriesToEdit so its
		// new order is saved.
		tabToExperimentEntries.get(tabId).stream().filter(entry -> entry.getOrder() >= order).forEach(entry -> {
			entry.setOrder(entry.getOrder() + 1);
			entriesToEdit.add(entry);
		});
	}

	/**
	 * Assuming entries are up to date within the experiment entries list, decrement the order of all entries in the tab which are later than the
	 * order specified
	 */
	protected void decrementAllEntriesInTabAfterOrder(Long tabId, Integer order) {
		// Entries at exactly the given order keep it. These changes are not added to
		// entriesToEdit.
		tabToExperimentEntries.get(tabId).stream().filter(entry -> entry.getOrder() > order)
				.forEach(entry -> entry.setOrder(entry.getOrder() - 1));
	}

	/**
	 * HashMultimap ignores a repeated pair. The keys are read now, so a later change to the
	 * entry's status or tab does not move it in the indexes.
	 */
	public void addExperimentEntryToCache(ExperimentEntry entry) {
		tabToExperimentEntries.put(entry.getNotebookExperimentTabId(), entry);
		entryStatusToEntries.put(entry.getEntryStatus(), entry);
		entryTypeToEntries.put(entry.getEnbEntryType(), entry);
	}

	public void addRecordToExperimentEntry(ExperimentTableEntry entry, RecordModel recordToAdd)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		modelsToAddForTableEntries.put(entry, recordToAdd);
		// Cancels one pending removal of the same record, so add after remove leaves the record in
		// place.
		modelsToRemoveForTableEntries.remove(entry, recordToAdd);
		// Flags the entry to be returned for refresh in the plugin result.
		entriesToRefresh.add(entry);
		triggerEventOfType(EventType.ADD_MODEL_TO_ENTRY, entry, recordToAdd);
	}

	public void removeRecordFromExperimentEntry(ExperimentTableEntry entry, RecordModel recordToRemove)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		modelsToAddForTableEntries.remove(entry, recordToRemove);
		// Cancels one pending add of the same record first, so remove after add leaves nothing
		// staged for that pair.
		modelsToRemoveForTableEntries.put(entry, recordToRemove);
		entriesToRefresh.add(entry);
		triggerEventOfType(EventType.REMOVE_MODEL_FROM_ENTRY, entry, recordToRemove);
	}

	public Set<RecordModel> getRecordFromExperimentEntry(ExperimentTableEntry entry) throws RemoteException, ServerException {
		return getRecordFromExperimentEntry(entry, RecordModel.class);
	}

	public <T extends RecordModel> Set<T> getRecordFromExperimentEntry(ExperimentTableEntry entry, Class<T> clazz)
			throws RemoteException, ServerException {

		HashSet<T> ret = new HashSet<>();

		// Flattens the per-entry record lists returned for the single-entry query.
		List<DataRecord> recs = notebookExperiment.getDataRecordsForExperimentEntry(Arrays.<ExperimentEntry>asList(entry), user).stream().flatMap(l -> l.stream())
				.collect(Collectors.toList());
		// The stored records come first, then the staged adds are wrapped as the requested class
		// and added, and the staged removes are taken out. The set collapses repeats.
		ret.addAll(clazz == RecordModel.class ? instMan.addExistingRecords(recs) : instMan.addExistingRecordsOfType(recs, clazz));
		ret.addAll(instMan.wrapList(modelsToAddForTableEntries.get(entry), clazz));
		ret.removeAll(modelsToRemoveForTableEntries.get(entry));

		return ret;

	}

	public void setRecordToExperimentEntry(ExperimentFormEntry entry, RecordModel recordToSet, String formName)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		modelsToSetForFormEntries.put(entry, recordToSet);
		// The form name changes on the entry at once; the record id is only written at store.
		entry.setFormName(formName);
		// Caching the model lets getEntryModel return it before store.
		entryToRecordModel.put(entry, recordToSet);
		triggerEventOfType(EventType.SET_MODEL_FOR_ENTRY, entry, recordToSet);
	}

	public void setRecordToExperimentEntry(ExperimentAttachmentEntry entry, RecordModel recordToSet)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		modelsToSetForAttachmentEntries.put(entry, recordToSet);
		entryToRecordModel.put(entry, recordToSet);
		triggerEventOfType(EventType.SET_MODEL_FOR_ENTRY, entry, recordToSet);

	}

	/**
	 * Normally, we are dealing primarily with entries and their models. However you can use this function if you just want to ensure you're
	 * working upon the latest list of entries in the experiment.
	 */
	public List<ExperimentEntry> getAllEntriesInExperiment() throws RemoteException, ServerException {
		// Inserted entries already exist on the experiment, so distinct drops their repeats.
		// Entries marked for deletion stay listed until store.
		List<ExperimentEntry> entries = new ArrayList<ExperimentEntry>(notebookExperiment.getExperimentEntryList(user));
		entries.addAll(entriesToAdd);
		return entries.stream().distinct().collect(Collectors.toList());
	}

	public void deleteEntryFromExperiment(ExperimentEntry entry)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Deleting a just-inserted entry takes it out of the store and rollback paths; it is
		// removed from the experiment at store.
		entriesToAdd.remove(entry);
		entriesToDelete.add(entry);
		triggerEventOfType(EventType.DELETE_ENTRY, entry);
	}

	public boolean isNotebookLocked(NotebookExperiment exp) throws RemoteException, ServerException {
		// Only these four statuses count as locked; any other status returns false.
		return Arrays
				.asList(NotebookExperimentStatus.Completed, NotebookExperimentStatus.CompletedApproved,
						NotebookExperimentStatus.LockedAwaitingApproval, NotebookExperimentStatus.LockedRejected)
				.contains(exp.getStatus(user));
	}

	/**
	 * Return whether the given user is not allowed to modify the given experiment entry
	 */
	public boolean isEntryLocked(ExperimentEntry entry, String username) throws RemoteException, ServerException {
		// Locking is the inverse of the helper's canModify check for that user.
		ExperimentEntryHelper manager = getInstance(ExperimentEntryHelper.class);
		return !manager.canModify(entry, username);
	}

	/**
	 * Register objects here so that they can receive events from the ElnManager. Events are subscribed to via the ElnManagerSubscribe
	 * annotation
	 */
	public List<Object> elnManagerRegisteredObjects = new ArrayList<Object>();

	public void registerEventResponderToElnManager(Object eventResponder) {
		// No check for repeats, so an object registered twice receives each event twice.
		elnManagerRegisteredObjects.add(eventResponder);
	}

	public void deregisterEventResponder(Object eventResponder) {
		elnManagerRegisteredObjects.remove(eventResponder);
	}

	/**
	 * Invokes every method of the registered objects that is subscribed to the given event type
	 */
	protected void triggerEventOfType(EventType eventType, Object... updatedObjects)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// For each registered object, every public method (inherited ones included) annotated with
		// the matching event type is called. The varargs array is spread as the arguments, so
		// entry events need one-parameter handlers and model events need two (entry, then model).
		// An exception thrown by a handler reaches the caller wrapped in
		// InvocationTargetException, and the remaining handlers are skipped.
		for (Object obj : elnManagerRegisteredObjects) {
			Class<?> objC = obj.getClass();
			Method[] methods = objC.getMethods();
			for (Method method : methods) {
				if (method.isAnnotationPresent(ElnManagerSubscribe.class)) {
					ElnManagerSubscribe annotation = method.getAnnotation(ElnManagerSubscribe.class);
					if (annotation.eventType().equals(eventType)) {
						method.invoke(obj, updatedObjects);
					}
				}
			}
		}
	}

	public void addRecordsToExperimentEntry(ExperimentTableEntry entry, Collection<RecordModel> modelsToAddToEntry)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Adds one model at a time, so each model fires its own event.
		for (RecordModel model : modelsToAddToEntry) {
			addRecordToExperimentEntry(entry, model);
		}

	}

	public void removeRecordsFromExperimentEntry(ExperimentTableEntry entry, Collection<RecordModel> modelsToRemoveFromEntry)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Removes one model at a time, so each model fires its own event.
		for (RecordModel model : modelsToRemoveFromEntry) {
			removeRecordFromExperimentEntry(entry, model);
		}

	}

}
