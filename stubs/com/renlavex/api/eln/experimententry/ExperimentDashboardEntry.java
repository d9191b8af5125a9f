/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

public class ExperimentDashboardEntry extends ExperimentEntry {
	private static final long serialVersionUID = 1L;

	public ExperimentDashboardEntry(Long experimentEntryId, Long notebookExperimentId, Long notebookExperimentTabId,
			ExperimentEntryCriteria criteria) {
		super(experimentEntryId, notebookExperimentId, notebookExperimentTabId, criteria);
	}

	@Override
	public EnbEntryType getEnbEntryType() {
		return EnbEntryType.Dashboard;
	}
}
