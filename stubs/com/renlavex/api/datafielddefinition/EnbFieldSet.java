/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datafielddefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A field set with its fields, a value object.
 */
public class EnbFieldSet extends EnbFieldSetInfo {
	private static final long serialVersionUID = 1L;

	private final List<DataFieldDefinition> fields;

	public EnbFieldSet(Long fieldSetId, String fieldSetName, String enbDataTypeName, List<DataFieldDefinition> fields) {
		super(fieldSetId, fieldSetName, enbDataTypeName);
		this.fields = new ArrayList<>(fields);
	}

	public List<DataFieldDefinition> getDataFieldDefinitionList() {
		return new ArrayList<>(fields);
	}
}
