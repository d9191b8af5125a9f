/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.servermanager;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * The predefined fields of each ELN base type and the named field sets, handed out as copies.
 */
public class EnbPredefinedFieldManager {
	private final DataMgmtServer server;
	private final Map<String, DataFieldDefinition> predefinedFields = new LinkedHashMap<>();
	private final Map<Long, EnbFieldSet> fieldSets = new LinkedHashMap<>();

	public EnbPredefinedFieldManager(DataMgmtServer server) {
		this.server = server;
	}

	public void addEnbPredefinedField(String enbBaseDataTypeName, DataFieldDefinition field) {
		predefinedFields.put(enbBaseDataTypeName + "." + field.dataFieldName, SerializationUtils.clone(field));
	}

	public EnbFieldSet addEnbFieldSet(String fieldSetName, String enbBaseDataTypeName, List<DataFieldDefinition> fields) {
		EnbFieldSet fieldSet = new EnbFieldSet(server.newId(), fieldSetName, enbBaseDataTypeName, fields);
		fieldSets.put(fieldSet.getFieldSetId(), SerializationUtils.clone(fieldSet));
		return fieldSet;
	}

	public List<EnbFieldSetInfo> getEnbFieldSetInfoList(User user) {
		List<EnbFieldSetInfo> infoList = new ArrayList<>();
		for (EnbFieldSet fieldSet : fieldSets.values()) {
			infoList.add(new EnbFieldSetInfo(fieldSet.getFieldSetId(), fieldSet.getFieldSetName(), fieldSet.getEnbDataTypeName()));
		}
		return infoList;
	}

	public EnbFieldSet getEnbFieldSet(Long fieldSetId, User user) {
		return SerializationUtils.clone(fieldSets.get(fieldSetId));
	}

	public DataFieldDefinition getEnbPredefinedField(String enbBaseDataTypeName, String dataFieldName, User user) {
		return SerializationUtils.clone(predefinedFields.get(enbBaseDataTypeName + "." + dataFieldName));
	}

	public VeloxFieldDefinition<?> getEnbPredefinedFieldDefinition(String enbBaseDataTypeName, String dataFieldName, User user) {
		DataFieldDefinition field = predefinedFields.get(enbBaseDataTypeName + "." + dataFieldName);
		return field == null ? null : new VeloxFieldDefinition<Object>(field);
	}
}
