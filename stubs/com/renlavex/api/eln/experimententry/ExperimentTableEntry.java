/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

import java.util.ArrayList;
import java.util.List;

public class ExperimentTableEntry extends ExperimentEntry {
	private static final long serialVersionUID = 1L;

	private String enbBaseDataType;
	private List<Long> fieldSetIdList = new ArrayList<>();
	private List<String> extensionTypeList = new ArrayList<>();
	private boolean autoCreatedRecords;
	private Long autoRunPluginFieldSetId;
	private Long attachmentRecordId;
	private String attachmentDataTypeName;
	private boolean createdFromFileImport;

	public ExperimentTableEntry(Long experimentEntryId, Long notebookExperimentId, Long notebookExperimentTabId,
			ExperimentEntryCriteria criteria) {
		super(experimentEntryId, notebookExperimentId, notebookExperimentTabId, criteria);
		enbBaseDataType = getEnbBaseDataTypeOf(criteria.dataTypeName);
	}

	@Override
	public EnbEntryType getEnbEntryType() {
		return EnbEntryType.Table;
	}

	public String getEnbBaseDataType() {
		return enbBaseDataType;
	}

	public void setEnbBaseDataType(String enbBaseDataType) {
		this.enbBaseDataType = enbBaseDataType;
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

	public boolean isAutoCreatedRecords() {
		return autoCreatedRecords;
	}

	public void setAutoCreatedRecords(boolean autoCreatedRecords) {
		this.autoCreatedRecords = autoCreatedRecords;
	}

	public Long getAutoRunPluginFieldSetId() {
		return autoRunPluginFieldSetId;
	}

	public void setAutoRunPluginFieldSetId(Long autoRunPluginFieldSetId) {
		this.autoRunPluginFieldSetId = autoRunPluginFieldSetId;
	}

	public Long getAttachmentRecordId() {
		return attachmentRecordId;
	}

	public void setAttachmentRecordId(Long attachmentRecordId) {
		this.attachmentRecordId = attachmentRecordId;
	}

	public String getAttachmentDataTypeName() {
		return attachmentDataTypeName;
	}

	public void setAttachmentDataTypeName(String attachmentDataTypeName) {
		this.attachmentDataTypeName = attachmentDataTypeName;
	}

	public boolean isCreatedFromFileImport() {
		return createdFromFileImport;
	}

	public void setCreatedFromFileImport(boolean createdFromFileImport) {
		this.createdFromFileImport = createdFromFileImport;
	}
}
