/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * An entry of a notebook experiment, a value object: changes reach the server through
 * NotebookExperiment.setExperimentEntry. Entries are equal when their ids are equal.
 */
public abstract class ExperimentEntry implements EnbEntry, Serializable {
	private static final long serialVersionUID = 1L;

	private final Long experimentEntryId;
	private final Long notebookExperimentId;
	private Long notebookExperimentTabId;
	private final String dataTypeName;
	private final String entrySingletonId;
	private String experimentEntryName;
	private int order;
	private Integer columnOrder;
	private Integer columnSpan;
	private int entryHeight;
	private ExperimentEntryStatus entryStatus = ExperimentEntryStatus.Enabled;
	private Set<Long> dependencySet = new HashSet<>();
	private List<Long> relatedEntryIdList = new ArrayList<>();
	private boolean createdFromTemplate;
	private Long templateItemFulfilledTimestamp;
	private Long approvalDueDate;
	private String description;
	private boolean requiresGrabberPlugin;
	private boolean shownInTemplate;
	private String submittedBy;
	private Long submittedDate;

	protected ExperimentEntry(Long experimentEntryId, Long notebookExperimentId, Long notebookExperimentTabId,
			ExperimentEntryCriteria criteria) {
		this.experimentEntryId = experimentEntryId;
		this.notebookExperimentId = notebookExperimentId;
		this.notebookExperimentTabId = notebookExperimentTabId;
		this.dataTypeName = criteria.dataTypeName;
		this.entrySingletonId = criteria.entrySingletonId;
		this.experimentEntryName = criteria.experimentEntryName;
		this.order = criteria.order;
		this.columnOrder = criteria.columnOrder;
		this.columnSpan = criteria.columnSpan;
	}

	/**
	 * @return the ELN base type the platform gives a table or form entry of the data type, else null
	 */
	protected static String getEnbBaseDataTypeOf(String dataTypeName) {
		return Stream.of("ELNExperimentDetail", "ELNSampleDetail", "ELNExperiment")
				.filter(base -> dataTypeName != null && dataTypeName.startsWith(base)).findFirst().orElse(null);
	}

	public Long getExperimentEntryId() {
		return experimentEntryId;
	}

	public Long getNotebookExperimentId() {
		return notebookExperimentId;
	}

	public Long getNotebookExperimentTabId() {
		return notebookExperimentTabId;
	}

	public void setNotebookExperimentTabId(Long notebookExperimentTabId) {
		this.notebookExperimentTabId = notebookExperimentTabId;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public String getEntrySingletonId() {
		return entrySingletonId;
	}

	public String getExperimentEntryName() {
		return experimentEntryName;
	}

	public void setExperimentEntryName(String experimentEntryName) {
		this.experimentEntryName = experimentEntryName;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Integer getColumnOrder() {
		return columnOrder;
	}

	public void setColumnOrder(Integer columnOrder) {
		this.columnOrder = columnOrder;
	}

	public Integer getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(Integer columnSpan) {
		this.columnSpan = columnSpan;
	}

	public int getEntryHeight() {
		return entryHeight;
	}

	public void setEntryHeight(int entryHeight) {
		this.entryHeight = entryHeight;
	}

	public ExperimentEntryStatus getEntryStatus() {
		return entryStatus;
	}

	public void setEntryStatus(ExperimentEntryStatus entryStatus) {
		this.entryStatus = entryStatus;
	}

	public Set<Long> getDependencySet() {
		return new HashSet<>(dependencySet);
	}

	public void setDependencyIdList(Collection<Long> dependencyIdList) {
		this.dependencySet = new HashSet<>(dependencyIdList);
	}

	public List<Long> getRelatedEntryIdList() {
		return new ArrayList<>(relatedEntryIdList);
	}

	public void setRelatedEntryIdList(List<Long> relatedEntryIdList) {
		this.relatedEntryIdList = new ArrayList<>(relatedEntryIdList);
	}

	public void addRelatedEntryId(Long relatedEntryId) {
		relatedEntryIdList.add(relatedEntryId);
	}

	public boolean isCreatedFromTemplate() {
		return createdFromTemplate;
	}

	public void setCreateFromTemplate(boolean createdFromTemplate) {
		this.createdFromTemplate = createdFromTemplate;
	}

	public Long getTemplateItemFulfilledTimestamp() {
		return templateItemFulfilledTimestamp;
	}

	public void setTemplateItemFulfilledTimestamp(Long templateItemFulfilledTimestamp) {
		this.templateItemFulfilledTimestamp = templateItemFulfilledTimestamp;
	}

	public Long getApprovalDueDate() {
		return approvalDueDate;
	}

	public void setApprovalDueDate(Long approvalDueDate) {
		this.approvalDueDate = approvalDueDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean requiresGrabberPlugin() {
		return requiresGrabberPlugin;
	}

	public void setRequiresGrabberPlugin(boolean requiresGrabberPlugin) {
		this.requiresGrabberPlugin = requiresGrabberPlugin;
	}

	public boolean isShownInTemplate() {
		return shownInTemplate;
	}

	public void setShownInTemplate(boolean shownInTemplate) {
		this.shownInTemplate = shownInTemplate;
	}

	public String getSubmittedBy() {
		return submittedBy;
	}

	public void setSubmittedBy(String submittedBy) {
		this.submittedBy = submittedBy;
	}

	public Long getSubmittedDate() {
		return submittedDate;
	}

	public void setSubmittedDate(Long submittedDate) {
		this.submittedDate = submittedDate;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ExperimentEntry && experimentEntryId.equals(((ExperimentEntry) other).experimentEntryId);
	}

	@Override
	public int hashCode() {
		return experimentEntryId.hashCode();
	}
}
