/*
 * Builds a server with one user, a Sample type holding two records, a two-field set and an empty
 * notebook, then hands that notebook and a plugin context to the library's managers, which add
 * sample, form and table entries. Finally it reads the entries back from the server and prints
 * each one. The setup has to come first, since every library call acts on the notebook, field set
 * and records created here. The printout relies on the entry list and the per-entry record lists
 * matching up by index.
 */
package com.renlavex.sapioelnutils.example;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;
import com.renlavex.sapioelnutils.enums.ElnBaseDataType;
import com.renlavex.sapioelnutils.manager.ElnEntryManager;
import com.renlavex.sapioelnutils.shared.managers.ElnRecordUtilManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the library on the stand-in platform: the example plays the platform's part (a server with a user, a Sample
 * data type, a field set and a notebook experiment, and the context a plugin gets), then works through the library.
 */
public class ElnExample {
	public static void main(String[] args) throws Exception {
		// The platform's part
		DataMgmtServer server = new DataMgmtServer();
		User user = server.getUserManager().addUser("scientist", "scientist@localhost");
		// The two field names passed here are the keys that sampleFields writes and that the loop
		// at the end reads.
		server.getDataTypeManager(user).addDataTypeDefinition("Sample", "Sample", "Samples", "SampleId", "OtherSampleId");
		EnbFieldSet fieldSet = server.getEnbPredefinedFieldManager(user).addEnbFieldSet("Reaction Conditions", "ELNExperimentDetail",
				Arrays.asList(new DataFieldDefinition(null, "Temperature", "Temperature", false),
						new DataFieldDefinition(null, "Duration", "Duration", false)));
		NotebookExperiment notebook = server.getNotebookExperimentManager(user).addNotebookExperiment("Example Notebook", user);
		// The library managers reach the server, user and notebook through this context, so it
		// must wrap the same notebook that the records and entries go into.
		ExemplarPluginContext context = new ExemplarPluginContext(server, user, new ClientCallbackOperations("http://localhost:8080/"),
				notebook, null, null);
		DataRecordManager recordManager = server.getDataRecordManager(user);
		List<DataRecord> samples = Arrays.asList(recordManager.addDataRecord("Sample", sampleFields("S-001", "Buffer A")),
				recordManager.addDataRecord("Sample", sampleFields("S-002", "Buffer B")));

		// The library, as a plugin calls it
		ElnRecordUtilManager recordUtilManager = new ElnRecordUtilManager(notebook, context);
		recordUtilManager.addSampleRecordsToNotebookExperiment(null, samples, false);
		// The form is tied to the field set created above through its id rather than its name.
		recordUtilManager.addExperimentDetailsFormEntry(fieldSet.getFieldSetId(), "Conditions", null, 2, 0, 1);
		// The entry manager is taken from the same context instead of being constructed, so it
		// works on the same notebook.
		ElnEntryManager entryManager = context.getInstance(ElnEntryManager.class);
		entryManager.insertNewExperimentEntryOfTypeAtEnd(ExperimentTableEntry.class, entryManager.getFirstTabOfExperiment(), "Results",
				ElnBaseDataType.EXPERIMENT_DETAIL);

		// The notebook as the server now holds it
		List<ExperimentEntry> entries = notebook.getExperimentEntryList(user);
		// Returns one record list per entry, in the same order as entries, which is why index i
		// selects the records for entry i below.
		List<List<DataRecord>> recordsPerEntry = notebook.getDataRecordsForExperimentEntry(entries, user);
		for (int i = 0; i < entries.size(); i++) {
			ExperimentEntry entry = entries.get(i);
			System.out.println("Entry " + entry.getOrder() + ": " + entry.getExperimentEntryName() + " (data type "
					+ entry.getDataTypeName() + ", " + entry.getEnbEntryType() + " entry)");
			// Only table entries have their records listed, while other entries show just their
			// header line.
			if (entry instanceof ExperimentTableEntry) {
				for (DataRecord record : recordsPerEntry.get(i)) {
					System.out.println("  record " + record.getRecordId() + ": " + record.getFields(user).get("SampleId") + " / "
							+ record.getFields(user).get("OtherSampleId"));
				}
			}
		}
	}

	/**
	 * Builds the field map for one Sample record, and its keys must match the field names
	 * registered for Sample.
	 */
	private static Map<String, Object> sampleFields(String sampleId, String otherSampleId) {
		Map<String, Object> fields = new HashMap<>();
		fields.put("SampleId", sampleId);
		fields.put("OtherSampleId", otherSampleId);
		return fields;
	}
}
