package com.renlavex.sapioelnutils.shared.managers;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.datarecord.IoError;
import com.renlavex.api.datarecord.NotFound;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapioelnutils.enums.ElnBaseDataType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class with logic for analyzing and storing/managing/caching information found in the entries and records of an
 * Experiment Notebook.
 */
public class NotebookExperimentAnalysis {

	// /////////////////
	// MEMBER FIELDS
	// /////////////////

	protected DataMgmtServer dataMgmtServer;
	protected User user;
	protected DataRecordManager dataRecordManager;
	protected NotebookExperimentAnalysisOptions options;

	protected NotebookExperiment notebookExperiment = null;
	protected DataRecord experimentRecord = null;

	protected List<ExperimentEntry> entryList = new ArrayList<ExperimentEntry>();
	protected Map<EnbEntry.EnbEntryType, List<ExperimentEntry>> entryListByEntryTypeMap = new HashMap<EnbEntry.EnbEntryType, List<ExperimentEntry>>();
	protected Map<String, List<ExperimentEntry>> entryListByDataTypeMap = new HashMap<String, List<ExperimentEntry>>();
	protected Map<String, List<ExperimentEntry>> entryListByBaseDataTypeMap = new HashMap<String, List<ExperimentEntry>>();
	protected ExperimentTableEntry primarySamplesTableEntry = null;
	protected Map<Long, ExperimentEntry> entryByEntryIdMap = new HashMap<Long, ExperimentEntry>();

	protected Map<Long, Map<String, String>> entryOptionsByEntryIdMap = new HashMap<Long, Map<String, String>>();

	protected Map<Long, List<Map<String, Object>>> entryDataByEntryIdMap = new HashMap<Long, List<Map<String, Object>>>();

	// /////////////////
	// CONSTRUCTOR(S)
	// /////////////////

	/**
	 * CONSTRUCTOR
	 * 
	 * @param notebookExperiment
	 * @param dataMgmtServer
	 * @param user
	 * @throws Exception
	 */
	public NotebookExperimentAnalysis(NotebookExperiment notebookExperiment, DataMgmtServer dataMgmtServer, User user) throws Exception {
		this(notebookExperiment, new NotebookExperimentAnalysisOptions(), dataMgmtServer, user);
	}

	/**
	 * CONSTRUCTOR
	 * 
	 * @param notebookExperiment
	 * @param options
	 * @param dataMgmtServer
	 * @param user
	 * @throws Exception
	 */
	public NotebookExperimentAnalysis(NotebookExperiment notebookExperiment, NotebookExperimentAnalysisOptions options, DataMgmtServer dataMgmtServer,
			User user) throws Exception {
		this.dataMgmtServer = dataMgmtServer;
		this.user = user;
		this.dataRecordManager = this.dataMgmtServer.getDataRecordManager(this.user);
		this.options = options;

		this.notebookExperiment = notebookExperiment;
		String expDataTypeName = notebookExperiment.getElnExperimentDataTypeName();
		Long expRecId = notebookExperiment.getElnExperimentRecordId();
		// With no record id the experiment record stays null and getExperimentDataRecord returns
		// null; an id that resolves to no record fails construction.
		if (expRecId != null) {
			this.experimentRecord = this.dataRecordManager.querySystemForRecord(expRecId, expDataTypeName, this.user);
			if (experimentRecord == null) {
				throw new Exception("Could not find notebook with data type name of '" + expDataTypeName + "' and record id of '" + expRecId + "'.");
			}
		}

		// The constructor runs a full analysis, so it makes server calls and can throw their
		// exceptions.
		analyze();
	}

	// ///////////////
	// PUBLIC ANALYSIS METHODS
	// ///////////////

	/**
	 * Re-analyze everything in the experiment. Clears all cached data before analyzing again.
	 * @throws ServerException
	 * @throws RemoteException
	 * @throws NotFound
	 * @throws IoError
	 */
	public void reanalyze() throws ServerException, RemoteException, NotFound, IoError {
		analyze();
	}

	/**
	 * Re-analyze a particular entry (including entry options and data contained within the entry).
	 * @param entry
	 * @throws RemoteException
	 * @throws ServerException
	 * @throws NotFound
	 * @throws IoError
	 */
	public void reanalyze(ExperimentEntry entry) throws RemoteException, ServerException, NotFound, IoError {
		// The single entry is wrapped in an ArrayList so it can be passed to reanalyze(List).
		reanalyze(new ArrayList<ExperimentEntry>(Arrays.asList(entry)));
	}

	/**
	 * Analyze a particular list of entries (including entry options and data contained within the entries).
	 * @param entries
	 * @throws RemoteException
	 * @throws ServerException
	 * @throws NotFound
	 * @throws IoError
	 */
	public void reanalyze(List<ExperimentEntry> entries) throws RemoteException, ServerException, NotFound, IoError {
		analyzeExperimentEntries(entries);
	}

	// ///////////////
	// PROTECTED ANALYSIS METHODS
	// ///////////////

	/**
	 * Analyze everything inside the experiment.
	 * @throws ServerException
	 * @throws RemoteException
	 * @throws NotFound
	 * @throws IoError
	 */
	protected void analyze() throws ServerException, RemoteException, NotFound, IoError {
		// A full analysis clears every cache first, so entries that are no longer in the
		// experiment are dropped; reanalyze(List) skips this and only overwrites the entries
		// passed in.
		primarySamplesTableEntry = null;
		entryList.clear();
		entryByEntryIdMap.clear();
		entryListByDataTypeMap.clear();
		entryListByBaseDataTypeMap.clear();
		entryOptionsByEntryIdMap.clear();
		entryDataByEntryIdMap.clear();
		entryListByEntryTypeMap.clear();

		analyzeExperimentEntries(notebookExperiment.getExperimentEntryList(user));
	}

	/**
	 * Protected catch-all method for analyzing experiment entries. Caches each entry's options and data (as enabled in
	 * the options), records the primary samples table, and groups new entries by entry type, base data type and data
	 * type name.
	 * 
	 * @param entriesToAnalyze
	 * @throws RemoteException
	 * @throws ServerException
	 * @throws NotFound
	 * @throws IoError
	 */
	protected void analyzeExperimentEntries(List<ExperimentEntry> entriesToAnalyze) throws RemoteException, ServerException, NotFound, IoError {
		int entryIdx = 0;

		// Retrieve the data for all entries at once, if enabled
		List<List<Map<String, Object>>> dataPerEntry = null;
		// One server call covers every entry; when this is disabled, getFieldsForExperimentEntry
		// loads data later, one entry per call.
		if (options.isRetrieveDataForExperimentEntries()) {
			dataPerEntry = notebookExperiment.getDataForExperimentEntry(entriesToAnalyze, user);
		}

		for (ExperimentEntry entry : entriesToAnalyze) {
			if (entry == null) {
				continue;
			}

			Long entryId = entry.getExperimentEntryId();
			// Work this out before the entryByEntryIdMap.put below; afterwards every entry would
			// look already known and none would reach the grouped lists.
			boolean isNew = !entryByEntryIdMap.containsKey(entryId);

			EnbEntry.EnbEntryType entryType = entry.getEnbEntryType();
			String dataTypeName = entry.getDataTypeName();
			String baseDataTypeName = ElnBaseDataType.getBaseDataType(entry);
			boolean isSamplesTable = "Sample".equals(dataTypeName) && EnbEntry.EnbEntryType.Table.equals(entry.getEnbEntryType());

			// ENTRY OPTIONS:
			if (options.isRetrieveExperimentEntryOptions()) {
				Map<String, String> entryOptions = notebookExperiment.getEntryOptions(entry, user);
				entryOptionsByEntryIdMap.put(entryId, entryOptions);
			}

			if (isSamplesTable) {
				// If more than one table carries this singleton id, the last one analyzed wins;
				// the cast relies on isSamplesTable having required the Table entry type.
				if ("ELN PRIMARY SAMPLES TABLE".equals(entry.getEntrySingletonId())) {
					primarySamplesTableEntry = (ExperimentTableEntry) entry;
				}
			}

			// ENTRY VS RECORD DATA:
			entryByEntryIdMap.put(entryId, entry);
			if (dataPerEntry != null) {
				// dataPerEntry is read by position, so its elements must come back in the same
				// order as entriesToAnalyze; entryIdx advances only at the bottom of the loop.
				List<Map<String, Object>> dataForEntry = dataPerEntry.get(entryIdx);
				switch (entry.getEnbEntryType()) {
				case Form:
					// Fall back to the form's backing record when no data was returned
					if (dataForEntry.isEmpty()) {
						Long formRecId = ((ExperimentFormEntry) entry).getRecordId();
						if (formRecId != null) {
							DataRecord formRec = dataRecordManager.querySystemForRecord(formRecId, dataTypeName, user);
							if (formRec != null) {
								dataForEntry.add(formRec.getFields(user));
							}
						}
					}
					break;
				default:
				}
				entryDataByEntryIdMap.put(entryId, dataForEntry);
			}

			// ADDING ENTRY...
			if (isNew) {
				entryList.add(entry);

				// ... grouped by entry type
				List<ExperimentEntry> entriesForType = entryListByEntryTypeMap.get(entryType);
				if (entriesForType == null) {
					entriesForType = new ArrayList<ExperimentEntry>();
					entryListByEntryTypeMap.put(entryType, entriesForType);
				}
				entriesForType.add(entry);

				// ... grouped by base data type, when there is one
				if (baseDataTypeName != null) {
					List<ExperimentEntry> entriesForBaseDataTypeName = entryListByBaseDataTypeMap.get(baseDataTypeName);
					if (entriesForBaseDataTypeName == null) {
						entriesForBaseDataTypeName = new ArrayList<ExperimentEntry>();
						entryListByBaseDataTypeMap.put(baseDataTypeName, entriesForBaseDataTypeName);
					}
					entriesForBaseDataTypeName.add(entry);
				}

				// ... grouped by data type name
				List<ExperimentEntry> entriesForDataTypeName = entryListByDataTypeMap.get(dataTypeName);
				if (entriesForDataTypeName == null) {
					entriesForDataTypeName = new ArrayList<ExperimentEntry>();
					entryListByDataTypeMap.put(dataTypeName, entriesForDataTypeName);
				}
				entriesForDataTypeName.add(entry);
			}

			entryIdx++;
		}
	}

	// ///////////////
	// PUBLIC GETTER METHODS
	// ///////////////

	/**
	 * @return the {@link NotebookExperiment}
	 */
	public NotebookExperiment getNotebookExperiment() {
		return notebookExperiment;
	}

	/**
	 * @return the {@link DataRecord} associated with the Experiment Notebook
	 */
	public DataRecord getExperimentDataRecord() {
		return experimentRecord;
	}

	/**
	 * @return list of {@link ExperimentEntry} contained within the Notebook Experiment
	 */
	public List<ExperimentEntry> getExperimentEntryList() {
		// This returns the live cached list, so a caller's changes alter the analysis state.
		return entryList;
	}

	/**
	 * @return the number of {@link ExperimentEntry} within the Notebook Experiment.
	 */
	public int getNumberOfExperimentEntries() {
		return entryList.size();
	}

	/**
	 * Get a list of {@link ExperimentEntry} for a particular {@link EnbEntry.EnbEntryType}.
	 * @param entryType
	 * @return
	 */
	public List<ExperimentEntry> getExperimentEntryListForExperimentEntryType(EnbEntry.EnbEntryType entryType) {
		// A known type returns the live cached list; an unknown type gets a new empty list that is
		// not stored.
		List<ExperimentEntry> entryList = entryListByEntryTypeMap.get(entryType);
		if (entryList == null) {
			entryList = new ArrayList<ExperimentEntry>();
		}
		return entryList;
	}

	/**
	 * Get a list of {@link ExperimentEntry} for a particular data type.
	 * @param dataTypeName
	 * @return
	 */
	public List<ExperimentEntry> getExperimentEntryListForDataTypeName(String dataTypeName) {
		List<ExperimentEntry> entryList = entryListByDataTypeMap.get(dataTypeName);
		if (entryList == null) {
			entryList = new ArrayList<ExperimentEntry>();
		}
		return entryList;
	}

	/**
	 * Get a list of {@link ExperimentEntry} for a particular base data type.
	 * @param baseDataTypeName
	 * @return
	 */
	public List<ExperimentEntry> getExperimentEntryListForBaseDataTypeName(String baseDataTypeName) {
		List<ExperimentEntry> entryList = entryListByBaseDataTypeMap.get(baseDataTypeName);
		if (entryList == null) {
			entryList = new ArrayList<ExperimentEntry>();
		}
		return entryList;
	}

	/**
	 * @return {@link ExperimentTableEntry} corresponding to a primary samples table.
	 */
	public ExperimentTableEntry getPrimarySamplesExperimentTableEntry() {
		return primarySamplesTableEntry;
	}

	/**
	 * @return true if there is a primary sample table.
	 */
	public boolean hasPrimarySamplesExperimentTableEntry() {
		return primarySamplesTableEntry != null;
	}

	/**
	 * Get an {@link ExperimentEntry} by its ID.
	 * @param entryId
	 * @return
	 */
	public ExperimentEntry getExperimentEntry(Long entryId) {
		return entryByEntryIdMap.get(entryId);
	}

	/**
	 * Get all the options for an experiment entry by its ID; if it has not been retrieved, it will be empty.
	 * @param entryId
	 * @return
	 */
	public Map<String, String> getExperimentEntryOptions(Long entryId) {
		// A missing entry gets a new empty map that is not stored, so adding to it changes no
		// cache.
		Map<String, String> entryOptions = entryOptionsByEntryIdMap.get(entryId);
		if (entryOptions == null) {
			entryOptions = new HashMap<String, String>();
		}
		return entryOptions;
	}

	/**
	 * Get list of {@link ExperimentEntry} with a certain option key
	 * @param entryOptionKey
	 * @return
	 */
	public List<ExperimentEntry> getExperimentEntryListWithOption(String entryOptionKey) {
		List<ExperimentEntry> entryList = new ArrayList<ExperimentEntry>();
		// Only entries whose options were cached are searched, and ids no longer in
		// entryByEntryIdMap are skipped.
		for (Map.Entry<Long, Map<String, String>> entryOptionsMapEntry : entryOptionsByEntryIdMap.entrySet()) {
			if (entryOptionsMapEntry.getValue().containsKey(entryOptionKey)) {
				ExperimentEntry entry = getExperimentEntry(entryOptionsMapEntry.getKey());
				if (entry != null) {
					entryList.add(entry);
				}
			}
		}
		return entryList;
	}

	/**
	 * Get list of field maps for a particular entry (by an entry id); works via an ELN query.
	 * @throws ServerException
	 * @throws RemoteException
	 */
	public List<Map<String, Object>> getFieldsForExperimentEntry(Long entryId) throws RemoteException, ServerException {
		// The first call for an entry without cached data fetches it and caches the result; later
		// calls reuse it. This path never applies the form fallback used during analysis.
		List<Map<String, Object>> entryData = entryDataByEntryIdMap.get(entryId);
		if (entryData == null) {
			ExperimentEntry entry = getExperimentEntry(entryId);
			if (entry != null) {
				entryData = notebookExperiment
						.getDataForExperimentEntry(new ArrayList<ExperimentEntry>(Arrays.asList(entry)), user).get(0);
				entryDataByEntryIdMap.put(entryId, entryData);
			}
		}
		// An unknown entry id yields a new empty list, and nothing is cached for it.
		if (entryData == null) {
			entryData = new ArrayList<Map<String, Object>>();
		}
		return entryData;
	}

	/**
	 * Get list of field maps for a list of entry ids
	 * @throws ServerException
	 * @throws RemoteException
	 */
	public List<List<Map<String, Object>>> getFieldsForExperimentEntryList(Collection<Long> entryIds) throws RemoteException, ServerException {
		List<List<Map<String, Object>>> entryDataList = new ArrayList<List<Map<String, Object>>>();
		// There is one result per id, in the collection's iteration order, with an empty list for
		// unknown ids.
		for (Long id : entryIds) {
			entryDataList.add(getFieldsForExperimentEntry(id));
		}
		return entryDataList;
	}

	/**
	 * Get list of data records for a particular entry (by an entry id); queries the system for records using the
	 * 'RecordId' data field.
	 * @throws ServerException
	 * @throws IoError
	 * @throws NotFound
	 * @throws RemoteException
	 * @see #getFieldsForExperimentEntry(Long)
	 */
	public List<DataRecord> getRecordsForExperimentEntry(Long entryId) throws RemoteException, NotFound, IoError, ServerException {
		List<DataRecord> entryRecs = new ArrayList<DataRecord>();
		ExperimentEntry entry = getExperimentEntry(entryId);
		if (entry != null) {
			String dataTypeName = entry.getDataTypeName();
			List<Object> recIdsToLookUp = new ArrayList<Object>();
			List<Map<String, Object>> fieldMapsForEntry = getFieldsForExperimentEntry(entryId);
			for (Map<String, Object> fieldMap : fieldMapsForEntry) {
				// The RecordId field is cast to Long, so a value of any other type throws
				// ClassCastException.
				Long recId = (Long) fieldMap.get("RecordId");
				if (recId != null) {
					recIdsToLookUp.add(recId);
				}
			}
			// Records are looked up in the entry's own data type by their RecordId values; an
			// unknown entry id returns an empty list without querying.
			entryRecs = dataRecordManager.queryDataRecords(dataTypeName, "RecordId",
					recIdsToLookUp, user);
		}
		return entryRecs;
	}

	/**
	 * Get list of data records for a list of entry ids
	 * @throws ServerException
	 * @throws RemoteException
	 * @throws IoError
	 * @throws NotFound
	 */
	public List<List<DataRecord>> getRecordsForExperimentEntryList(Collection<Long> entryIds) throws RemoteException, NotFound, IoError, ServerException {
		List<List<DataRecord>> entryRecList = new ArrayList<List<DataRecord>>();
		// There is one list per id, in the collection's iteration order.
		for (Long id : entryIds) {
			entryRecList.add(getRecordsForExperimentEntry(id));
		}
		return entryRecList;
	}

}
