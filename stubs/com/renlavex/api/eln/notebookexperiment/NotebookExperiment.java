/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.notebookexperiment;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;

/**
 * A notebook experiment of the server: its ELNExperiment record, tabs, entries (handed out and stored as copies),
 * options, and the records of its table entries.
 */
public class NotebookExperiment {
	public static final String ELN_EXPERIMENT_DATA_TYPE_NAME = "ELNExperiment";

	private final DataMgmtServer server;
	private final Long notebookExperimentId;
	private final String notebookExperimentName;
	private final String notebookExperimentOwner;
	private final Long elnExperimentRecordId;
	private NotebookExperimentStatus status = NotebookExperimentStatus.New;
	private final NotebookExperimentRoleAssignment roleAssignment = new NotebookExperimentRoleAssignment();
	private Map<String, String> optionMap = new HashMap<>();
	private final List<NotebookExperimentTab> tabs = new ArrayList<>();
	private final Map<Long, ExperimentEntry> entries = new LinkedHashMap<>();
	private final Map<Long, Map<String, String>> entryOptions = new HashMap<>();
	private final Map<Long, Set<Long>> tableRecordIds = new HashMap<>();

	public NotebookExperiment(DataMgmtServer server, Long notebookExperimentId, String notebookExperimentName,
			String notebookExperimentOwner, Long elnExperimentRecordId) {
		this.server = server;
		this.notebookExperimentId = notebookExperimentId;
		this.notebookExperimentName = notebookExperimentName;
		this.notebookExperimentOwner = notebookExperimentOwner;
		this.elnExperimentRecordId = elnExperimentRecordId;
		tabs.add(new NotebookExperimentTab(server.newId(), "Notebook Tab", 1));
	}

	public Long getNotebookExperimentId() {
		return notebookExperimentId;
	}

	public String getNotebookExperimentName(User user) {
		return notebookExperimentName;
	}

	public String getNotebookExperimentOwner(User user) {
		return notebookExperimentOwner;
	}

	public NotebookExperimentStatus getStatus(User user) {
		return status;
	}

	public void setStatus(NotebookExperimentStatus status, User user) {
		this.status = status;
	}

	public boolean isModifiable() {
		return Arrays.asList(NotebookExperimentStatus.New, NotebookExperimentStatus.UnlockedChangesRequired,
				NotebookExperimentStatus.UnlockedElnAdministrator).contains(status);
	}

	public boolean isEntryAddable() {
		return isModifiable();
	}

	public NotebookExperimentRoleAssignment getNotebookExperimentRoleAssignment() {
		return roleAssignment;
	}

	public Map<String, String> getNotebookExperimentOptionMap(User user) {
		return new HashMap<>(optionMap);
	}

	public void setNotebookExperimentOptionMap(Map<String, String> optionMap, User user) {
		this.optionMap = new HashMap<>(optionMap);
	}

	public String getElnExperimentDataTypeName() {
		return ELN_EXPERIMENT_DATA_TYPE_NAME;
	}

	public Long getElnExperimentRecordId() {
		return elnExperimentRecordId;
	}

	public DataRecord getExperimentDataRecord(User user) {
		return server.getDataRecordManager(user).querySystemForRecord(elnExperimentRecordId, ELN_EXPERIMENT_DATA_TYPE_NAME, user);
	}

	public List<NotebookExperimentTab> getNotebookExperimentTabList(User user) {
		return new ArrayList<>(tabs);
	}

	public NotebookExperimentTab addNotebookExperimentTab(String tabName, List<ExperimentEntry> entriesOnTab, User user) {
		int tabOrder = tabs.stream().mapToInt(NotebookExperimentTab::getTabOrder).max().orElse(0) + 1;
		NotebookExperimentTab tab = new NotebookExperimentTab(server.newId(), tabName, tabOrder);
		tabs.add(tab);
		for (ExperimentEntry entry : entriesOnTab) {
			entries.get(entry.getExperimentEntryId()).setNotebookExperimentTabId(tab.getNotebookExperimentTabId());
		}
		return tab;
	}

	public List<ExperimentEntry> getExperimentEntryList(User user) {
		return entries.values().stream().map(SerializationUtils::clone).collect(Collectors.toList());
	}

	public List<ExperimentEntry> getExperimentEntryList(String dataTypeName, User user) {
		return getExperimentEntryList(user).stream().filter(entry -> dataTypeName.equals(entry.getDataTypeName()))
				.collect(Collectors.toList());
	}

	public List<ExperimentEntry> getNotebookExperimentTabEntryList(NotebookExperimentTab tab, User user) {
		return getExperimentEntryList(user).stream()
				.filter(entry -> tab.getNotebookExperimentTabId().equals(entry.getNotebookExperimentTabId())).collect(Collectors.toList());
	}

	public ExperimentEntry getExperimentEntry(Long experimentEntryId, User user) {
		return SerializationUtils.clone(entries.get(experimentEntryId));
	}

	public ExperimentTableEntry addExperimentTableEntry(ExperimentEntryCriteria criteria, User user) {
		return addEntry(new ExperimentTableEntry(server.newId(), notebookExperimentId, getTabId(criteria), criteria));
	}

	public ExperimentFormEntry addExperimentFormEntry(ExperimentEntryCriteria criteria, User user) {
		return addEntry(new ExperimentFormEntry(server.newId(), notebookExperimentId, getTabId(criteria), criteria));
	}

	public ExperimentAttachmentEntry addExperimentAttachmentEntry(ExperimentEntryCriteria criteria, User user) {
		return addEntry(new ExperimentAttachmentEntry(server.newId(), notebookExperimentId, getTabId(criteria), criteria));
	}

	public ExperimentPluginEntry addExperimentPluginEntry(ExperimentEntryCriteria criteria, User user) {
		return addEntry(new ExperimentPluginEntry(server.newId(), notebookExperimentId, getTabId(criteria), criteria));
	}

	private Long getTabId(ExperimentEntryCriteria criteria) {
		return criteria.notebookExperimentTabId != null ? criteria.notebookExperimentTabId : tabs.get(0).getNotebookExperimentTabId();
	}

	private <T extends ExperimentEntry> T addEntry(T entry) {
		entries.put(entry.getExperimentEntryId(), SerializationUtils.clone(entry));
		return entry;
	}

	public void setExperimentEntry(ExperimentEntry entry, User user) {
		if (!entries.containsKey(entry.getExperimentEntryId())) {
			throw new IllegalArgumentException("No entry " + entry.getExperimentEntryId() + " in notebook experiment " + notebookExperimentId);
		}
		entries.put(entry.getExperimentEntryId(), SerializationUtils.clone(entry));
	}

	public void setExperimentEntryList(List<ExperimentEntry> entryList, User user) {
		for (ExperimentEntry entry : entryList) {
			setExperimentEntry(entry, user);
		}
	}

	public void removeExperimentEntry(ExperimentEntry entry, User user) {
		entries.remove(entry.getExperimentEntryId());
		entryOptions.remove(entry.getExperimentEntryId());
		tableRecordIds.remove(entry.getExperimentEntryId());
	}

	public Map<String, String> getEntryOptions(ExperimentEntry entry, User user) {
		return new HashMap<>(entryOptions.getOrDefault(entry.getExperimentEntryId(), new HashMap<>()));
	}

	public void setEntryOptions(ExperimentEntry entry, Map<String, String> options, User user) {
		entryOptions.put(entry.getExperimentEntryId(), new HashMap<>(options));
	}

	public void addRecordsToTableEntry(ExperimentTableEntry entry, List<DataRecord> records, User user) {
		Set<Long> recordIds = tableRecordIds.computeIfAbsent(entry.getExperimentEntryId(), id -> new LinkedHashSet<>());
		records.forEach(record -> recordIds.add(record.getRecordId()));
	}

	public void removeRecordsFromTableEntry(ExperimentTableEntry entry, List<Long> recordIds, User user) {
		tableRecordIds.getOrDefault(entry.getExperimentEntryId(), new LinkedHashSet<>()).removeAll(recordIds);
	}

	/**
	 * A table entry holds the records added to it; a table of an ELN detail type shows every record of that type.
	 */
	private List<DataRecord> getRecords(ExperimentEntry entry, User user) {
		DataRecordManager recordManager = server.getDataRecordManager(user);
		String dataTypeName = entry.getDataTypeName();
		if (!(entry instanceof ExperimentTableEntry)) {
			return new ArrayList<>();
		}
		if (dataTypeName.startsWith("ELNExperimentDetail") || dataTypeName.startsWith("ELNSampleDetail")) {
			return recordManager.getDataRecordsOfType(dataTypeName);
		}
		List<DataRecord> records = new ArrayList<>();
		for (Long recordId : tableRecordIds.getOrDefault(entry.getExperimentEntryId(), new LinkedHashSet<>())) {
			DataRecord record = recordManager.querySystemForRecord(recordId, dataTypeName, user);
			if (record != null) {
				records.add(record);
			}
		}
		return records;
	}

	public List<List<DataRecord>> getDataRecordsForExperimentEntry(List<ExperimentEntry> entryList, User user) {
		return entryList.stream().map(entry -> getRecords(entry, user)).collect(Collectors.toList());
	}

	public List<List<Map<String, Object>>> getDataForExperimentEntry(List<ExperimentEntry> entryList, User user) {
		List<List<Map<String, Object>>> dataPerEntry = new ArrayList<>();
		for (ExperimentEntry entry : entryList) {
			dataPerEntry.add(getRecords(entry, user).stream().map(record -> record.getFields(user)).collect(Collectors.toList()));
		}
		return dataPerEntry;
	}

	public enum NotebookExperimentStatus {
		New, UnlockedChangesRequired, UnlockedElnAdministrator, LockedAwaitingApproval, LockedRejected, Completed, CompletedApproved;
	}
}
