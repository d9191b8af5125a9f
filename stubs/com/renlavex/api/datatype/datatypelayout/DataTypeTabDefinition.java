/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datatype.datatypelayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A tab of a data type layout, holding components.
 */
public class DataTypeTabDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String tabName;
	private final int tabOrder;
	private final List<DataTypeLayoutComponent> components = new ArrayList<>();

	public DataTypeTabDefinition(String tabName, int tabOrder) {
		this.tabName = tabName;
		this.tabOrder = tabOrder;
	}

	public String getTabName() {
		return tabName;
	}

	public int getTabOrder() {
		return tabOrder;
	}

	public List<DataTypeLayoutComponent> getDataTypeLayoutComponentList() {
		return new ArrayList<>(components);
	}

	public void setDataTypeLayoutComponent(DataTypeLayoutComponent component) {
		components.removeIf(existing -> existing.getComponentName().equals(component.getComponentName()));
		components.add(component);
	}
}
