/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

public class ExperimentEntryPosition {
	private final Long notebookExperimentTabId;
	private Integer order;
	private final Integer columnSpan;
	private final Integer columnOrder;

	public ExperimentEntryPosition(Long notebookExperimentTabId, Integer order, Integer columnSpan, Integer columnOrder) {
		this.notebookExperimentTabId = notebookExperimentTabId;
		this.order = order;
		this.columnSpan = columnSpan;
		this.columnOrder = columnOrder;
	}

	public Long getNotebookExperimentTabId() {
		return notebookExperimentTabId;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getColumnSpan() {
		return columnSpan;
	}

	public Integer getColumnOrder() {
		return columnOrder;
	}
}
