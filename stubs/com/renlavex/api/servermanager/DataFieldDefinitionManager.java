/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.servermanager;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;

/**
 * Reads and writes the fields and forms of the data type definitions that DataTypeManager holds.
 */
public class DataFieldDefinitionManager {
	private final DataMgmtServer server;

	public DataFieldDefinitionManager(DataMgmtServer server) {
		this.server = server;
	}

	public DataFieldDefinitions getDataFieldDefinitions(String dataTypeName) {
		DataTypeDefinition definition = server.getDataTypeManager(null).getDataTypeDefinition(dataTypeName);
		return definition == null ? null : definition.getDataFieldDefinitions();
	}

	public void setEnbDataFieldDefinitions(User user, DataFieldDefinitions dataFieldDefinitions, ClientCallbackOperations clientCallback) {
		DataTypeManager dataTypeManager = server.getDataTypeManager(user);
		DataTypeDefinition definition = dataTypeManager.getDataTypeDefinition(dataFieldDefinitions.getDataTypeName());
		definition.setDataFieldDefinitions(dataFieldDefinitions);
		dataTypeManager.storeEnbDataTypeDefinition(user, definition);
	}
}
