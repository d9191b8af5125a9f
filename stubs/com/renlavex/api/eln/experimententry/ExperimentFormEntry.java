/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

import java.util.ArrayList;
import java.util.List;

public class ExperimentFormEntry extends ExperimentEntry {
	private static final long serialVersionUID = 1L;

	private String enbBaseDataType;
	private String formName;
	private Long recordId;
	private List<Long> fieldSetIdList = new ArrayList<>();
	private List<String> extensionTypeList = new ArrayList<>();
	private Long autoRunPluginFieldSetId;

	public ExperimentFormEntry(Long experimentEntryId, Long notebookExperimentId, Long notebookExperimentTabId,
			ExperimentEntryCriteria criteria) {
		super(experimentEntryId, notebookExperimentId, notebookExperimentTabId, criteria);
		enbBaseDataType = getEnbBaseDataTypeOf(criteria.dataTypeName);
	}

	@Override
	public EnbEntryType getEnbEntryType() {
		return EnbEntryType.Form;
	}

	public String getEnbBaseDataType() {
		return enbBaseDataType;
	}

	public void setEnbBaseDataType(String enbBaseDataType) {
		this.enbBaseDataType = enbBaseDataType;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public List<Long> getFieldSetIdList() {
		return new ArrayList<>(fieldSetIdList);
	}

	public void setFieldSetIdList(List<Long> fieldSetIdList) {
		this.fieldSetIdList = new ArrayList<>(fieldSetIdList);
	}

	public List<String> getExtensionTypeList() {
		return new ArrayList<>(extensionTypeList);
	}

	public void setExtensionTypeList(List<String> extensionTypeList) {
		this.extensionTypeList = new ArrayList<>(extensionTypeList);
	}

	public Long getAutoRunPluginFieldSetId() {
		return autoRunPluginFieldSetId;
	}

	public void setAutoRunPluginFieldSetId(Long autoRunPluginFieldSetId) {
		this.autoRunPluginFieldSetId = autoRunPluginFieldSetId;
	}
}
