/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datafielddefinition;

import java.io.Serializable;

/**
 * A form of a data type, a value object.
 */
public class DataForm implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String dataTypeName;
	private final String name;
	private int order;
	private int height;
	private int column;
	private int columnSpan;

	public DataForm(String dataTypeName, String name, int order) {
		this.dataTypeName = dataTypeName;
		this.name = name;
		this.order = order;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}
}
