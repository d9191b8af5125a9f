/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.notebookexperiment;

public class NotebookExperimentTab {
	private final Long notebookExperimentTabId;
	private final String notebookExperimentTabName;
	private final Integer tabOrder;

	public NotebookExperimentTab(Long notebookExperimentTabId, String notebookExperimentTabName, Integer tabOrder) {
		this.notebookExperimentTabId = notebookExperimentTabId;
		this.notebookExperimentTabName = notebookExperimentTabName;
		this.tabOrder = tabOrder;
	}

	public Long getNotebookExperimentTabId() {
		return notebookExperimentTabId;
	}

	public String getNotebookExperimentTabName() {
		return notebookExperimentTabName;
	}

	public Integer getTabOrder() {
		return tabOrder;
	}
}
