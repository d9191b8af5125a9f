/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datafielddefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The fields and forms of one data type, a value object: changes reach the server through
 * DataFieldDefinitionManager.setEnbDataFieldDefinitions.
 */
public class DataFieldDefinitions implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String dataTypeName;
	private final List<DataFieldDefinition> fields = new ArrayList<>();
	private final List<DataForm> forms = new ArrayList<>();

	public DataFieldDefinitions(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public int getNumFields() {
		return fields.size();
	}

	public List<DataFieldDefinition> getDataFieldDefinitionList() {
		return new ArrayList<>(fields);
	}

	public List<String> getDataFieldNameList() {
		return fields.stream().map(field -> field.dataFieldName).collect(Collectors.toList());
	}

	public DataFieldDefinition get(String dataFieldName) {
		return fields.stream().filter(field -> field.dataFieldName.equals(dataFieldName)).findFirst().orElse(null);
	}

	public void set(DataFieldDefinition field) {
		fields.remove(get(field.dataFieldName));
		fields.add(field);
	}

	public List<DataForm> getDataFormList(boolean includeHidden) {
		return new ArrayList<>(forms);
	}

	public void setDataFormList(List<DataForm> formList) {
		forms.clear();
		forms.addAll(formList);
	}

	public void addDataForm(DataForm form) {
		forms.removeIf(existing -> existing.getName().equals(form.getName()));
		forms.add(form);
	}
}
