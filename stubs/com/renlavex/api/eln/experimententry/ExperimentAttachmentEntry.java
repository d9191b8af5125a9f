/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

public class ExperimentAttachmentEntry extends ExperimentEntry {
	private static final long serialVersionUID = 1L;

	private String attachmentName;
	private Long recordId;

	public ExperimentAttachmentEntry(Long experimentEntryId, Long notebookExperimentId, Long notebookExperimentTabId,
			ExperimentEntryCriteria criteria) {
		super(experimentEntryId, notebookExperimentId, notebookExperimentTabId, criteria);
	}

	@Override
	public EnbEntryType getEnbEntryType() {
		return EnbEntryType.Attachment;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
}
