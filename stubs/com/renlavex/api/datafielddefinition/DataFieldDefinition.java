/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datafielddefinition;

import java.io.Serializable;

/**
 * A field of a data type, a value object.
 */
public class DataFieldDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	public String dataTypeName;
	public String dataFieldName;
	public String displayName;
	public String formName;
	public int order;
	private final boolean systemDefined;

	public DataFieldDefinition(String dataTypeName, String dataFieldName, String displayName, boolean systemDefined) {
		this.dataTypeName = dataTypeName;
		this.dataFieldName = dataFieldName;
		this.displayName = displayName;
		this.systemDefined = systemDefined;
	}

	public boolean isSystemDefined() {
		return systemDefined;
	}
}
