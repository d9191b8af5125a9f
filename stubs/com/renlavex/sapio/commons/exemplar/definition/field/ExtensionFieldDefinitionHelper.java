/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.definition.field;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the extension types of records from their data type definitions.
 */
public class ExtensionFieldDefinitionHelper {
	private final ExemplarContext context;

	public ExtensionFieldDefinitionHelper(ExemplarContext context) {
		this.context = context;
	}

	/**
	 * @return the models of each extension type of the models' data types
	 */
	public Map<String, List<RecordModel>> getExtensionTypeRecordModelMap(List<RecordModel> models) {
		Map<String, List<RecordModel>> modelsByExtensionType = new LinkedHashMap<>();
		for (RecordModel model : models) {
			for (String extensionType : context.getDataMgmtServer().getDataTypeManager(context.getUser())
					.getDataTypeDefinition(model.getDataTypeName()).getExtensionTypeList()) {
				modelsByExtensionType.computeIfAbsent(extensionType, type -> new ArrayList<>()).add(model);
			}
		}
		return modelsByExtensionType;
	}
}
