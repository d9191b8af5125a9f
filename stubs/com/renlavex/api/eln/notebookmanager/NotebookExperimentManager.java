/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.notebookmanager;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's notebook experiments. Its licence answer is the stand-in's: always ELN Lite.
 */
public class NotebookExperimentManager {
	private final DataMgmtServer server;
	private final Map<Long, NotebookExperiment> notebookExperiments = new HashMap<>();

	public NotebookExperimentManager(DataMgmtServer server) {
		this.server = server;
	}

	public NotebookExperiment addNotebookExperiment(String notebookExperimentName, User owner) {
		Map<String, Object> fields = new HashMap<>();
		fields.put("DataRecordName", notebookExperimentName);
		DataRecord record = server.getDataRecordManager(owner).addDataRecord(NotebookExperiment.ELN_EXPERIMENT_DATA_TYPE_NAME, fields);
		NotebookExperiment notebookExperiment = new NotebookExperiment(server, server.newId(), notebookExperimentName,
				owner.getUsername(), record.getRecordId());
		notebookExperiments.put(notebookExperiment.getNotebookExperimentId(), notebookExperiment);
		return notebookExperiment;
	}

	public NotebookExperiment getNotebookExperiment(Long notebookExperimentId, User user) {
		return notebookExperiments.get(notebookExperimentId);
	}

	public boolean isElnLite() {
		return server.getAppLicenseInfo(null).isElnLite();
	}
}
