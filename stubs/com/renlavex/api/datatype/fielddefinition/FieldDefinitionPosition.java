/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datatype.fielddefinition;

import java.io.Serializable;

/**
 * Where a form component shows a field.
 */
public class FieldDefinitionPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String dataTypeName;
	private final String dataFieldName;

	private FieldDefinitionPosition(String dataTypeName, String dataFieldName) {
		this.dataTypeName = dataTypeName;
		this.dataFieldName = dataFieldName;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public String getDataFieldName() {
		return dataFieldName;
	}

	public static class Builder {
		private final String dataTypeName;
		private final String dataFieldName;

		Builder(String dataTypeName, String dataFieldName) {
			this.dataTypeName = dataTypeName;
			this.dataFieldName = dataFieldName;
		}

		public FieldDefinitionPosition build() {
			return new FieldDefinitionPosition(dataTypeName, dataFieldName);
		}
	}
}
