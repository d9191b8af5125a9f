/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datarecord;

import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A handle on a record of the server: its data type, its fields (which hold "RecordId") and its children.
 */
public class DataRecord {
	private final DataRecordManager recordManager;
	private final Long recordId;
	private final String dataTypeName;
	private final Map<String, Object> fields = new HashMap<>();
	final List<DataRecord> children = new ArrayList<>();

	DataRecord(DataRecordManager recordManager, Long recordId, String dataTypeName, Map<String, Object> fields) {
		this.recordManager = recordManager;
		this.recordId = recordId;
		this.dataTypeName = dataTypeName;
		this.fields.putAll(fields);
		this.fields.put("RecordId", recordId);
	}

	public Long getRecordId() {
		return recordId;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public Map<String, Object> getFields(User user) {
		return new HashMap<>(fields);
	}

	public String getName(User user) {
		Object name = fields.get("DataRecordName");
		return name == null ? null : name.toString();
	}

	public DataRecord[] getChildrenOfType(String childDataTypeName, User user) {
		return children.stream().filter(child -> child.dataTypeName.equals(childDataTypeName)).toArray(DataRecord[]::new);
	}

	public void addChildren(String childDataTypeName, int count, User user) {
		for (int i = 0; i < count; i++) {
			children.add(recordManager.addDataRecord(childDataTypeName, new HashMap<>()));
		}
	}
}
