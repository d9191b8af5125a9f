/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datatype.datatypelayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout of a data type: its tabs.
 */
public class DataTypeLayout implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<DataTypeTabDefinition> tabs = new ArrayList<>();

	public List<DataTypeTabDefinition> getDataTypeTabDefinitionList() {
		return new ArrayList<>(tabs);
	}

	public void setDataTypeTabDefinition(DataTypeTabDefinition tab) {
		tabs.removeIf(existing -> existing.getTabName().equals(tab.getTabName()));
		tabs.add(tab);
	}
}
