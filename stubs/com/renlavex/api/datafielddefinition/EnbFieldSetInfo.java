/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datafielddefinition;

import java.io.Serializable;

/**
 * A named set of predefined fields of an ELN base type, a value object.
 */
public class EnbFieldSetInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Long fieldSetId;
	private final String fieldSetName;
	private final String enbDataTypeName;

	public EnbFieldSetInfo(Long fieldSetId, String fieldSetName, String enbDataTypeName) {
		this.fieldSetId = fieldSetId;
		this.fieldSetName = fieldSetName;
		this.enbDataTypeName = enbDataTypeName;
	}

	public Long getFieldSetId() {
		return fieldSetId;
	}

	public String getFieldSetName() {
		return fieldSetName;
	}

	public String getEnbDataTypeName() {
		return enbDataTypeName;
	}
}
