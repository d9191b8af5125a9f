package com.renlavex.sapioelnutils;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared fixture: the stand-in platform with the user "me", a Sample data type and one notebook experiment.
 */
public class ElnTestPlatform {
	public final DataMgmtServer server = new DataMgmtServer();
	/**
	 * Its user name is what tests pass as the current user to permission checks.
	 */
	public final User user = server.getUserManager().addUser("me", "me@localhost");
	public final ClientCallbackOperations clientCallback = new ClientCallbackOperations("http://localhost:8080/exemplar/");
	public final NotebookExperiment notebook;

	public ElnTestPlatform() {
		// Sample carries SampleId and OtherSampleId, which the sample detail tests expect copied
		// onto detail records.
		server.getDataTypeManager(user).addDataTypeDefinition("Sample", "Sample", "Samples", "SampleId", "OtherSampleId");
		notebook = server.getNotebookExperimentManager(user).addNotebookExperiment("Notebook", user);
	}

	/**
	 * @return the context the platform gives a plugin started on the notebook, from the entry or position (may be null)
	 */
	public ExemplarPluginContext context(ExperimentEntry entry, ExperimentEntryPosition position) {
		// Every context shares the server, user, callback and notebook; only the entry and
		// position vary.
		return new ExemplarPluginContext(server, user, clientCallback, notebook, entry, position);
	}

	/**
	 * @return a new record of the type with the given name-value pairs as its fields
	 */
	public DataRecord addRecord(String dataTypeName, String... fieldNamesAndValues) {
		// Arguments are read as name, value pairs: an odd count fails on the last name, a repeated
		// name keeps its last value, and no arguments give a record with no fields.
		Map<String, Object> fields = new HashMap<>();
		for (int i = 0; i < fieldNamesAndValues.length; i += 2) {
			fields.put(fieldNamesAndValues[i], fieldNamesAndValues[i + 1]);
		}
		return server.getDataRecordManager(user).addDataRecord(dataTypeName, fields);
	}
}
