/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datatype.fielddefinition;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * A field definition as data types hold it, a value object.
 *
 * @param <T> the type of the field's values
 */
public class VeloxFieldDefinition<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final DataFieldDefinition dataFieldDefinition;

	public VeloxFieldDefinition(DataFieldDefinition dataFieldDefinition) {
		this.dataFieldDefinition = SerializationUtils.clone(dataFieldDefinition);
	}

	public DataFieldDefinition getDataFieldDefinition() {
		return SerializationUtils.clone(dataFieldDefinition);
	}

	public void setDataTypeName(String dataTypeName) {
		dataFieldDefinition.dataTypeName = dataTypeName;
	}

	public FieldDefinitionPosition.Builder fieldPositionBuilder() {
		return new FieldDefinitionPosition.Builder(dataFieldDefinition.dataTypeName, dataFieldDefinition.dataFieldName);
	}
}
