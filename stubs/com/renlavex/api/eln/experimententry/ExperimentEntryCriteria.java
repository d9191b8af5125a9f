/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

/**
 * What a new entry of a notebook experiment is made from.
 */
public class ExperimentEntryCriteria {
	public String experimentEntryName;
	public int order;
	public String dataTypeName;
	public Integer columnOrder;
	public Integer columnSpan;
	public Long notebookExperimentTabId;
	public String entrySingletonId;

	public ExperimentEntryCriteria(String experimentEntryName, int order, String dataTypeName) {
		this.experimentEntryName = experimentEntryName;
		this.order = order;
		this.dataTypeName = dataTypeName;
	}
}
