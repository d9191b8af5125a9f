/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * A form component of a layout: the positions of the fields it shows.
 */
public class DataFormComponent extends DataTypeLayoutComponent {
	private static final long serialVersionUID = 1L;

	private final List<FieldDefinitionPosition> fieldDefinitionPositions = new ArrayList<>();

	public DataFormComponent(String componentName) {
		super(componentName);
	}

	public void setFieldDefinitionPosition(FieldDefinitionPosition position) {
		fieldDefinitionPositions.removeIf(existing -> existing.getDataFieldName().equals(position.getDataFieldName()));
		fieldDefinitionPositions.add(position);
	}

	public List<FieldDefinitionPosition> getFieldDefinitionPositionList() {
		return new ArrayList<>(fieldDefinitionPositions);
	}
}
