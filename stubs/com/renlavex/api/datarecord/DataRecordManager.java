/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datarecord;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The server's records, each with a server-wide unique id.
 */
public class DataRecordManager {
	private final DataMgmtServer server;
	private final Map<Long, DataRecord> records = new LinkedHashMap<>();

	public DataRecordManager(DataMgmtServer server) {
		this.server = server;
	}

	public DataRecord addDataRecord(String dataTypeName, Map<String, Object> fields) {
		DataRecord record = new DataRecord(this, server.newId(), dataTypeName, fields);
		records.put(record.getRecordId(), record);
		return record;
	}

	public void deleteDataRecord(DataRecord record) {
		records.remove(record.getRecordId());
	}

	public List<DataRecord> getDataRecordsOfType(String dataTypeName) {
		return records.values().stream().filter(rec -> rec.getDataTypeName().equals(dataTypeName)).collect(Collectors.toList());
	}

	public DataRecord querySystemForRecord(Long recordId, String dataTypeName, User user) {
		DataRecord record = records.get(recordId);
		return record != null && record.getDataTypeName().equals(dataTypeName) ? record : null;
	}

	public List<DataRecord> queryDataRecords(String dataTypeName, String fieldName, List<Object> values, User user) {
		return getDataRecordsOfType(dataTypeName).stream().filter(rec -> values.contains(rec.getFields(user).get(fieldName)))
				.collect(Collectors.toList());
	}

	public List<String> getDataTypeNameList(List<DataRecord> recordList, User user) {
		return recordList.stream().map(DataRecord::getDataTypeName).collect(Collectors.toList());
	}

	public List<Map<String, Object>> getFieldsForRecords(List<DataRecord> recordList, User user) {
		return recordList.stream().map(rec -> rec.getFields(user)).collect(Collectors.toList());
	}

	public List<List<DataRecord>> getChildrenOfType(List<DataRecord> parents, String childDataTypeName, User user) {
		List<List<DataRecord>> childrenPerParent = new ArrayList<>();
		for (DataRecord parent : parents) {
			childrenPerParent.add(new ArrayList<>(Arrays.asList(parent.getChildrenOfType(childDataTypeName, user))));
		}
		return childrenPerParent;
	}

	public void addChildrenIfNotExists(List<DataRecord> parents, List<List<DataRecord>> childrenPerParent, User user) {
		for (int i = 0; i < parents.size(); i++) {
			for (DataRecord child : childrenPerParent.get(i)) {
				if (!parents.get(i).children.contains(child)) {
					parents.get(i).children.add(child);
				}
			}
		}
	}

	public void addChildren(String childDataTypeName, List<DataRecord> parents, List<List<Map<String, Object>>> fieldMapsPerParent,
			User user) {
		for (int i = 0; i < parents.size(); i++) {
			for (Map<String, Object> fields : fieldMapsPerParent.get(i)) {
				parents.get(i).children.add(addDataRecord(childDataTypeName, fields));
			}
		}
	}
}
