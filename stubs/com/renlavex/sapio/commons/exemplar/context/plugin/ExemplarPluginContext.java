/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.context.plugin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

/**
 * The context of a plugin started from a notebook experiment, an entry or an entry position (any may be null).
 */
public class ExemplarPluginContext extends ExemplarContext {
	private final NotebookExperiment notebookExperiment;
	private final ExperimentEntry experimentEntry;
	private final ExperimentEntryPosition experimentEntryPosition;

	public ExemplarPluginContext(DataMgmtServer dataMgmtServer, User user, ClientCallbackOperations clientCallback,
			NotebookExperiment notebookExperiment, ExperimentEntry experimentEntry, ExperimentEntryPosition experimentEntryPosition) {
		super(dataMgmtServer, user, clientCallback);
		this.notebookExperiment = notebookExperiment;
		this.experimentEntry = experimentEntry;
		this.experimentEntryPosition = experimentEntryPosition;
	}

	public NotebookExperiment getNotebookExperiment() {
		return notebookExperiment;
	}

	public ExperimentEntry getExperimentEntry() {
		return experimentEntry;
	}

	public ExperimentEntryPosition getExperimentEntryPosition() {
		return experimentEntryPosition;
	}
}
