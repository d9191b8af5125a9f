/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.servermanager;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.user.User;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * The server's data type definitions, one per data type, handed out and stored as copies. The platform starts with
 * its ELN base types.
 */
public class DataTypeManager {
	private final DataMgmtServer server;
	private final Map<String, DataTypeDefinition> definitions = new HashMap<>();

	public DataTypeManager(DataMgmtServer server) {
		this.server = server;
		addDataTypeDefinition("ELNExperiment", "Electronic Notebook", "Electronic Notebooks", "DataRecordName");
		addDataTypeDefinition("ELNExperimentDetail", "Electronic Notebook Detail", "Electronic Notebook Details", "DataRecordName");
		addDataTypeDefinition("ELNSampleDetail", "Electronic Notebook Sample Detail", "Electronic Notebook Sample Details",
				"SampleId", "OtherSampleId");
	}

	/**
	 * Adds a data type whose given fields are system defined, in that order.
	 */
	public DataTypeDefinition addDataTypeDefinition(String dataTypeName, String displayName, String pluralDisplayName,
			String... systemFieldNames) {
		DataTypeDefinition definition = new DataTypeDefinition(dataTypeName, displayName, pluralDisplayName);
		for (String fieldName : systemFieldNames) {
			DataFieldDefinition field = new DataFieldDefinition(dataTypeName, fieldName, fieldName, true);
			field.order = definition.getDataFieldDefinitions().getNumFields();
			definition.getDataFieldDefinitions().set(field);
		}
		definitions.put(dataTypeName, definition);
		return SerializationUtils.clone(definition);
	}

	public DataTypeDefinition getDataTypeDefinition(String dataTypeName) {
		return SerializationUtils.clone(definitions.get(dataTypeName));
	}

	public DataTypeDefinition createEnbDataTypeDefinition(User user, String baseDataTypeName) {
		DataTypeDefinition base = definitions.get(baseDataTypeName);
		if (base == null) {
			throw new IllegalArgumentException("No ELN base data type " + baseDataTypeName);
		}
		String dataTypeName = baseDataTypeName + "_" + server.newId();
		DataTypeDefinition definition = new DataTypeDefinition(dataTypeName, base.getDisplayName(), base.getPluralDisplayName());
		DataFieldDefinitions fields = new DataFieldDefinitions(dataTypeName);
		for (DataFieldDefinition baseField : base.getDataFieldDefinitions().getDataFieldDefinitionList()) {
			DataFieldDefinition field = SerializationUtils.clone(baseField);
			field.dataTypeName = dataTypeName;
			fields.set(field);
		}
		definition.setDataFieldDefinitions(fields);
		definitions.put(dataTypeName, definition);
		return SerializationUtils.clone(definition);
	}

	public void storeEnbDataTypeDefinition(User user, DataTypeDefinition definition) {
		definitions.put(definition.getDataTypeName(), SerializationUtils.clone(definition));
	}
}
