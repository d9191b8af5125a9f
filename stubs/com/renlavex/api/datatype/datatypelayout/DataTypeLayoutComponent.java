/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datatype.datatypelayout;

import java.io.Serializable;

/**
 * A component on a tab of a data type layout, known by its name.
 */
public abstract class DataTypeLayoutComponent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String componentName;

	protected DataTypeLayoutComponent(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentName() {
		return componentName;
	}
}
