/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datatype;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The definition of a data type, a value object: display names, fields and forms, layout and extension types.
 * Changes reach the server through DataTypeManager.storeEnbDataTypeDefinition.
 */
public class DataTypeDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String dataTypeName;
	private final String displayName;
	private final String pluralDisplayName;
	private DataFieldDefinitions dataFieldDefinitions;
	private DataTypeLayout layout = new DataTypeLayout();
	private List<String> extensionTypeList = new ArrayList<>();

	public DataTypeDefinition(String dataTypeName, String displayName, String pluralDisplayName) {
		this.dataTypeName = dataTypeName;
		this.displayName = displayName;
		this.pluralDisplayName = pluralDisplayName;
		dataFieldDefinitions = new DataFieldDefinitions(dataTypeName);
		DataTypeTabDefinition tab = new DataTypeTabDefinition("General", 0);
		tab.setDataTypeLayoutComponent(new DataFormComponent("General"));
		layout.setDataTypeTabDefinition(tab);
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayName(User user) {
		return displayName;
	}

	public String getPluralDisplayName() {
		return pluralDisplayName;
	}

	public String getPluralDisplayName(User user) {
		return pluralDisplayName;
	}

	public DataFieldDefinitions getDataFieldDefinitions() {
		return dataFieldDefinitions;
	}

	public void setDataFieldDefinitions(DataFieldDefinitions dataFieldDefinitions) {
		this.dataFieldDefinitions = dataFieldDefinitions;
	}

	public void setVeloxFieldDefinition(VeloxFieldDefinition<?> fieldDefinition, User user) {
		dataFieldDefinitions.set(fieldDefinition.getDataFieldDefinition());
	}

	public DataTypeLayout getDefaultDataTypeLayout(User user) {
		return layout;
	}

	public void setDataTypeLayout(DataTypeLayout layout, User user) {
		this.layout = layout;
	}

	public List<String> getExtensionTypeList() {
		return new ArrayList<>(extensionTypeList);
	}

	public void setExtensionTypeList(List<String> extensionTypeList) {
		this.extensionTypeList = new ArrayList<>(extensionTypeList);
	}
}
