/*
 * Checks ElnManager, which stages changes to notebook entries and their records until
 * storeELNChanges writes them or clearCacheRollbackChanges discards them. The tests cover
 * inserting entries at a position or at the end, deleting entries, adding and removing records on
 * tables, and setting a single record on form and attachment entries. They also check how stored
 * entries are resolved back to record models. A responder subscribed through ElnManagerSubscribe
 * annotations receives one event per change until it is deregistered.
 */
package com.renlavex.sapioelnutils.shared.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapioelnutils.ElnTestPlatform;
import com.renlavex.sapioelnutils.shared.utils.ElnManagerSubscribe.EventType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ElnManagerTest {
	private final ElnTestPlatform platform = new ElnTestPlatform();
	private final User user = platform.user;
	private final NotebookExperiment notebook = platform.notebook;
	/**
	 * Three entries at orders 1, 2 and 3 are created directly on the notebook, before the manager
	 * is obtained, so the manager starts from stored entries.
	 */
	private final ExperimentTableEntry table = notebook.addExperimentTableEntry(new ExperimentEntryCriteria("Samples", 1, "Sample"), user);
	private final ExperimentFormEntry form = notebook.addExperimentFormEntry(new ExperimentEntryCriteria("Form", 2, "Sample"), user);
	private final ExperimentAttachmentEntry file = notebook.addExperimentAttachmentEntry(new ExperimentEntryCriteria("File", 3, "Sample"), user);
	private final ExemplarPluginContext context = platform.context(null, null);
	private final ElnManager manager = context.getInstance(ElnManager.class);

	/**
	 * Reads the entries back from the notebook, so staged and stored state can be told apart.
	 * Collectors.toMap throws on duplicate entry names.
	 */
	private Map<String, Integer> serverOrders() {
		return notebook.getExperimentEntryList(user).stream()
				.collect(Collectors.toMap(ExperimentEntry::getExperimentEntryName, ExperimentEntry::getOrder));
	}

	/**
	 * Creates a Sample record whose SampleId and DataRecordName are both the given name, and
	 * registers it as an existing record with the context's record model manager.
	 */
	private RecordModel model(String name) {
		return context.getInstance(RecordModelManager.class).getInstanceManager()
				.addExistingRecord(platform.addRecord("Sample", "SampleId", name, "DataRecordName", name));
	}

	@Test
	void stagesInsertsAndDeletesUntilStoredOrRolledBack() throws Exception {
		Long tabId = notebook.getNotebookExperimentTabList(user).get(0).getNotebookExperimentTabId();
		ExperimentEntryPosition second = new ExperimentEntryPosition(tabId, 2, null, null);
		// An insert followed by a rollback leaves the stored orders exactly as they were.
		manager.insertExperimentEntryOfType(ExperimentFormEntry.class, "Dropped", second, "Sample");
		manager.clearCacheRollbackChanges();
		assertEquals(Map.of("Samples", 1, "Form", 2, "File", 3), serverOrders());

		// Inserting at order 2 pushes Form and File to 3 and 4 once the change is stored.
		ExperimentFormEntry added = manager.insertExperimentEntryOfType(ExperimentFormEntry.class, "New", second, "Sample");
		assertEquals("New", added.getExperimentEntryName());
		assertTrue(manager.storeELNChanges().isSuccessful());
		assertEquals(Map.of("Samples", 1, "New", 2, "Form", 3, "File", 4), serverOrders());

		// At the end means one past the highest order, 4, giving 5.
		ExperimentTableEntry last = manager.insertExperimentEntryOfTypeAtEnd(ExperimentTableEntry.class, "Last", "Sample");
		assertEquals(5, last.getOrder());
		List<ExperimentEntry> all = manager.getAllEntriesInExperiment();
		assertEquals(Set.of(table, added, form, file, last), new HashSet<>(all));
		assertEquals(5, all.size());
		// The deletion is only staged, so the notebook still lists five entries. After the store,
		// "Samples" is gone and the other entries keep their orders 2 to 5, without renumbering.
		manager.deleteEntryFromExperiment(table);
		assertEquals(5, serverOrders().size());
		manager.storeELNChanges();
		assertEquals(Map.of("New", 2, "Form", 3, "File", 4, "Last", 5), serverOrders());
	}

	@Test
	void stagesRecordsOfEntriesAndAnswersTheirModels() throws Throwable {
		RecordModel kept = model("S-1"), removed = model("S-2"), added = model("S-3");
		notebook.addRecordsToTableEntry(table, List.of(kept.getDataRecord(), removed.getDataRecord()), user);
		// The manager's answer combines the stored records with the staged add and remove: {S-1,
		// S-2} + S-3 - S-2 gives {S-1, S-3}.
		manager.addRecordsToExperimentEntry(table, List.of(added));
		manager.removeRecordsFromExperimentEntry(table, List.of(removed));
		assertEquals(Set.of(kept, added), manager.getRecordFromExperimentEntry(table));
		RecordModel formModel = model("F-1"), fileModel = model("Report.pdf");
		manager.setRecordToExperimentEntry(form, formModel, "Main");
		// Without a name, the attachment takes its name from the record's DataRecordName,
		// "Report.pdf", as checked after the store.
		manager.setRecordToExperimentEntry(file, fileModel);
		assertSame(fileModel, manager.getEntryModel(file));

		// Only the table entry is reported for refresh, even though the form and the attachment
		// changed too.
		assertEquals(List.of(table), manager.storeELNChanges().getEntriesToRefresh());
		assertEquals(Set.of(kept.getDataRecord(), added.getDataRecord()),
				new HashSet<>(notebook.getDataRecordsForExperimentEntry(List.of(table), user).get(0)));
		ExperimentFormEntry storedForm = (ExperimentFormEntry) notebook.getExperimentEntry(form.getExperimentEntryId(), user);
		ExperimentAttachmentEntry storedFile = (ExperimentAttachmentEntry) notebook.getExperimentEntry(file.getExperimentEntryId(), user);
		assertEquals(List.of("Main", formModel.getRecordId()), List.of(storedForm.getFormName(), storedForm.getRecordId()));
		assertEquals(List.of("Report.pdf", fileModel.getRecordId()), List.of(storedFile.getAttachmentName(), storedFile.getRecordId()));

		// Entries fetched again from the notebook resolve to the same model instances, on repeated
		// calls as well. A table entry has no single model and throws, so getEntryModels must be
		// used for it.
		assertSame(formModel, manager.getEntryModel(storedForm));
		assertSame(formModel, manager.getEntryModel(storedForm));
		assertSame(fileModel, manager.getEntryModel(storedFile));
		assertThrows(UnsupportedOperationException.class, () -> manager.getEntryModel(table));
		assertEquals(Set.of(kept, added), new HashSet<>(manager.getEntryModels(table)));
		assertEquals(notebook.getElnExperimentRecordId(), manager.getNotebookExperimentModel().getRecordId());
	}

	/**
	 * Each method subscribes to one event type and records the event name, the entry name and,
	 * where given, the model's record id, so the test can check both which events arrive and their
	 * order.
	 */
	public static class Responder {
		final List<String> events = new ArrayList<>();

		@ElnManagerSubscribe(eventType = EventType.ADD_ENTRY)
		public void added(ExperimentEntry entry) {
			events.add("ADD_ENTRY " + entry.getExperimentEntryName());
		}

		@ElnManagerSubscribe(eventType = EventType.DELETE_ENTRY)
		public void deleted(ExperimentEntry entry) {
			events.add("DELETE_ENTRY " + entry.getExperimentEntryName());
		}

		@ElnManagerSubscribe(eventType = EventType.ADD_MODEL_TO_ENTRY)
		public void modelAdded(ExperimentEntry entry, RecordModel model) {
			events.add("ADD_MODEL_TO_ENTRY " + entry.getExperimentEntryName() + " " + model.getRecordId());
		}

		@ElnManagerSubscribe(eventType = EventType.REMOVE_MODEL_FROM_ENTRY)
		public void modelRemoved(ExperimentEntry entry, RecordModel model) {
			events.add("REMOVE_MODEL_FROM_ENTRY " + entry.getExperimentEntryName() + " " + model.getRecordId());
		}

		@ElnManagerSubscribe(eventType = EventType.SET_MODEL_FOR_ENTRY)
		public void modelSet(ExperimentEntry entry, RecordModel model) {
			events.add("SET_MODEL_FOR_ENTRY " + entry.getExperimentEntryName() + " " + model.getRecordId());
		}
	}

	@Test
	void sendsEventsToRegisteredRespondersOnly() throws Exception {
		Responder responder = new Responder();
		// Until deregistration, each manager call below produces exactly one event, in call order.
		manager.registerEventResponderToElnManager(responder);
		RecordModel sample = model("S-1");
		manager.insertExperimentEntryOfTypeAtEnd(ExperimentFormEntry.class, "New", "Sample");
		manager.deleteEntryFromExperiment(form);
		manager.addRecordToExperimentEntry(table, sample);
		manager.removeRecordFromExperimentEntry(table, sample);
		manager.setRecordToExperimentEntry(file, sample);
		Long id = sample.getRecordId();
		assertEquals(List.of("ADD_ENTRY New", "DELETE_ENTRY Form", "ADD_MODEL_TO_ENTRY Samples " + id,
				"REMOVE_MODEL_FROM_ENTRY Samples " + id, "SET_MODEL_FOR_ENTRY File " + id), responder.events);

		// After deregistration, neither the insert nor the set reaches the responder, so the count
		// stays at 5.
		manager.deregisterEventResponder(responder);
		manager.insertExperimentEntryOfTypeAtEnd(ExperimentFormEntry.class, "Unheard", "Sample");
		manager.setRecordToExperimentEntry(form, sample, "Main");
		assertEquals(5, responder.events.size());
	}
}
