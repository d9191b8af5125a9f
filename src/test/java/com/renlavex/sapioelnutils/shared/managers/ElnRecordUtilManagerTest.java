/*
 * Tests ElnRecordUtilManager, which places records in notebook tables. It adds records to a table
 * of their type or a new one, keeps a primary samples table, and creates detail records for
 * auto-create tables. It also makes detail table and form entries from field sets and duplicates
 * entries. Helpers re-read entries and records from the notebook, so assertions see stored state,
 * and formsAndFields compares a type's form names and field names in order. Each manager() call
 * builds a new manager on the notebook with a context that has no selected entry.
 */
package com.renlavex.sapioelnutils.shared.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapioelnutils.ElnTestPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ElnRecordUtilManagerTest {
	private final ElnTestPlatform platform = new ElnTestPlatform();
	private final User user = platform.user;
	private final NotebookExperiment notebook = platform.notebook;
	private final DataTypeManager dataTypes = platform.server.getDataTypeManager(user);
	private final DataFieldDefinitionManager fieldDefs = platform.server.getDataFieldDefManager(user);

	private ElnRecordUtilManager manager() throws Exception {
		return new ElnRecordUtilManager(notebook, platform.context(null, null));
	}

	private ExperimentEntry stored(ExperimentEntry entry) {
		// Fetches the entry again by id, so later checks use what the notebook stored rather than
		// the object returned.
		return notebook.getExperimentEntry(entry.getExperimentEntryId(), user);
	}

	private List<DataRecord> records(ExperimentEntry entry) {
		// Asks for one entry's records and takes the first, and only, inner list.
		return notebook.getDataRecordsForExperimentEntry(Arrays.asList(entry), user).get(0);
	}

	private ExperimentTableEntry table(String name, int order, String dataTypeName) {
		return notebook.addExperimentTableEntry(new ExperimentEntryCriteria(name, order, dataTypeName), user);
	}

	/** @return the names of the type's forms, then of its fields */
	private List<List<String>> formsAndFields(String dataTypeName) {
		DataFieldDefinitions defs = fieldDefs.getDataFieldDefinitions(dataTypeName);
		return Arrays.asList(defs.getDataFormList(false).stream().map(DataForm::getName).collect(Collectors.toList()), defs.getDataFieldNameList());
	}

	@Test
	void addsRecordsToTheTableOfTheirTypeOrANewOneAndFulfillsATemplateTable() throws Exception {
		dataTypes.addDataTypeDefinition("Plate", "Plate", "Plates");
		dataTypes.addDataTypeDefinition("Reagent", "Reagent", "Reagents");
		ExperimentTableEntry plates = table("Plates", 1, "Plate");
		// Marks the Plates table as a template table and saves it, so filling it can be checked
		// below.
		plates.setCreateFromTemplate(true);
		notebook.setExperimentEntry(plates, user);
		List<DataRecord> recs = Arrays.asList(platform.addRecord("Plate"), platform.addRecord("Plate"), platform.addRecord("Reagent"));

		// The two Plates go into the existing Plates table. The Reagent gets a new table, named by
		// its plural display name, with column order 1 and span 2 from the third and fourth
		// arguments.
		List<ExperimentEntry> entries = manager().addRecordsToNotebookExperiment(null, null, 1, 2, recs, true);

		ExperimentEntry reagents = entries.stream().filter(e -> "Reagent".equals(e.getDataTypeName())).findFirst().get();
		assertEquals(Arrays.asList("Reagents", 1, 2), Arrays.asList(stored(reagents).getExperimentEntryName(),
				stored(reagents).getColumnOrder(), stored(reagents).getColumnSpan()));
		assertEquals(recs.subList(0, 2), records(plates));
		assertEquals(recs.subList(2, 3), records(reagents));
		DataRecord experiment = notebook.getExperimentDataRecord(user);
		// Every added record also becomes a child of the notebook's experiment record.
		List<DataRecord> children = new ArrayList<>(Arrays.asList(experiment.getChildrenOfType("Plate", user)));
		children.addAll(Arrays.asList(experiment.getChildrenOfType("Reagent", user)));
		assertEquals(new HashSet<>(recs), new HashSet<>(children));
		// Filling a template table stamps its fulfilled timestamp.
		assertNotNull(stored(plates).getTemplateItemFulfilledTimestamp());
	}

	@Test
	void addsSamplesToThePrimarySamplesTableWithDetailsForAutoCreateTables() throws Exception {
		DataRecord first = platform.addRecord("Sample", "SampleId", "S-1");
		// The first sample creates the primary samples table, which is tagged with the singleton
		// id and named "Samples".
		ExperimentEntry samples = manager().addSampleRecordsToNotebookExperiment(null, Arrays.asList(first), false).get(0);
		assertEquals(Arrays.asList("ELN PRIMARY SAMPLES TABLE", "Samples"),
				Arrays.asList(stored(samples).getEntrySingletonId(), stored(samples).getExperimentEntryName()));

		// A sample-detail table that auto-creates records and links to the samples table.
		String detailType = dataTypes.createEnbDataTypeDefinition(user, "ELNSampleDetail").getDataTypeName();
		ExperimentTableEntry details = table("Details", 2, detailType);
		details.setEnbBaseDataType("ELNSampleDetail");
		details.setAutoCreatedRecords(true);
		details.setRelatedEntryIdList(Arrays.asList(samples.getExperimentEntryId()));
		notebook.setExperimentEntry(details, user);
		DataRecord second = platform.addRecord("Sample", "SampleId", "S-2", "OtherSampleId", "Two");
		DataRecord third = platform.addRecord("Sample", "SampleId", "S-3");
		// third already has a detail child, so it is not given a second one.
		third.addChildren(detailType, 1, user);

		List<ExperimentEntry> entries = manager().addSampleRecordsToNotebookExperiment(null, Arrays.asList(second, third), false);

		// The returned entries are those that received records: the samples table and the detail
		// table.
		assertEquals(Arrays.asList(samples, details), entries);
		// Later samples join the same primary table instead of starting another.
		assertEquals(Arrays.asList(first, second, third), records(samples));
		DataRecord[] secondDetails = second.getChildrenOfType(detailType, user);
		assertEquals(1, secondDetails.length);
		// The new detail copies SampleId and OtherSampleId from its sample.
		assertEquals("S-2", secondDetails[0].getFields(user).get("SampleId"));
		assertEquals("Two", secondDetails[0].getFields(user).get("OtherSampleId"));
		assertEquals(1, third.getChildrenOfType(detailType, user).length);

		Exception e = assertThrows(Exception.class,
				() -> manager().addSampleRecordsToNotebookExperiment(null, null, null, null, null, Arrays.asList(first), -1L, true, false));
		assertEquals("Could not find samples table from entry id '-1'.", e.getMessage());
	}

	@Test
	void addsPrimarySamplesPlainAndExperimentDetailTables() throws Exception {
		dataTypes.addDataTypeDefinition("Plate", "Plate", "Plates");
		ElnRecordUtilManager manager = manager();

		// The arguments are singleton id, name, then a null, then order, column order, span, type
		// name, and whether to create a detail record.
		ExperimentEntry samples = stored(manager.addTableEntry("ELN PRIMARY SAMPLES TABLE", "Samples", null, 1, 0, 1, "Sample", false).get(0));
		ExperimentEntry plates = stored(manager.addTableEntry(null, "Plates", null, 2, 1, 2, "Plate", false).get(0));
		ExperimentTableEntry details = (ExperimentTableEntry) stored(manager.addTableEntry(null, "Details", null, 3, 0, 1, "ELNExperimentDetail", true).get(0));

		assertEquals(Arrays.asList("Sample", "ELN PRIMARY SAMPLES TABLE"), Arrays.asList(samples.getDataTypeName(), samples.getEntrySingletonId()));
		// The height 230 is not passed in; the manager sets it.
		assertEquals(Arrays.asList("Plate", 1, 2, 230),
				Arrays.asList(plates.getDataTypeName(), plates.getColumnOrder(), plates.getColumnSpan(), plates.getEntryHeight()));
		// A base type name yields a generated type with a suffix, and the base is stored on the
		// entry.
		assertTrue(details.getDataTypeName().startsWith("ELNExperimentDetail_"));
		assertEquals("ELNExperimentDetail", details.getEnbBaseDataType());
		List<DataRecord> detailRecords = records(details);
		assertEquals(1, detailRecords.size());
		// The one detail record is a child of the experiment record.
		assertEquals(detailRecords, Arrays.asList(notebook.getExperimentDataRecord(user).getChildrenOfType(details.getDataTypeName(), user)));
	}

	@Test
	void linksASampleDetailTableToTheOneOrThePickedSamplesTable() throws Exception {
		DataRecord sample = platform.addRecord("Sample", "SampleId", "S-1");
		ExperimentTableEntry first = table("First", 1, "Sample");
		notebook.addRecordsToTableEntry(first, Arrays.asList(sample), user);

		// With one table holding samples, the new sample-detail table links to it without asking.
		// It also gets one detail per sample that copies SampleId.
		ExperimentEntry details = stored(manager().addTableEntry(null, "Details", null, 2, 0, 1, "ELNSampleDetail", true).get(0));
		assertEquals(Arrays.asList(first.getExperimentEntryId()), details.getRelatedEntryIdList());
		DataRecord[] created = sample.getChildrenOfType(details.getDataTypeName(), user);
		assertEquals(1, created.length);
		assertEquals("S-1", created[0].getFields(user).get("SampleId"));

		ExperimentTableEntry second = table("Second", 3, "Sample");
		// With two Sample tables, the user picks from a list. The queued answer picks Second, and
		// the new entry links to it.
		platform.clientCallback.queueListDialogAnswer("2. Second");
		ExperimentEntry picked = stored(manager().addTableEntry(null, "Picked", null, 4, 0, 1, "ELNSampleDetail", true).get(0));
		assertEquals(Arrays.asList(second.getExperimentEntryId()), picked.getRelatedEntryIdList());

		int entryCount = notebook.getExperimentEntryList(user).size();
		// With no answer queued the call cancels, and no entry is left behind.
		assertThrows(ExemplarCancelException.class, () -> manager().addTableEntry(null, "Cancelled", null, 5, 0, 1, "ELNSampleDetail", true));
		assertEquals(entryCount, notebook.getExperimentEntryList(user).size());
	}

	@Test
	void addsExperimentDetailTableAndFormEntriesFromAFieldSet() throws Exception {
		// A set with Temperature and DataRecordName fields whose data type names are null.
		Long fieldSetId = platform.server.getEnbPredefinedFieldManager(user).addEnbFieldSet("Conditions", "ELNExperimentDetail",
				Arrays.asList(new DataFieldDefinition(null, "Temperature", "Temperature", false),
						new DataFieldDefinition(null, "DataRecordName", "Name", false))).getFieldSetId();
		ElnRecordUtilManager manager = manager();

		ExperimentTableEntry table = (ExperimentTableEntry) stored(manager.addExperimentDetailsTableEntry(fieldSetId, "Table", null, 1, 0, 1, false).get(0));
		ExperimentFormEntry form = (ExperimentFormEntry) stored(manager.addExperimentDetailsFormEntry(fieldSetId, "Form", null, 2, 0, 1).get(0));

		// The set's DataRecordName appears as DataRecordName2 beside the type's own
		// DataRecordName.
		List<String> fields = Arrays.asList("DataRecordName", "Temperature", "DataRecordName2");
		// The table's type gets one form, "General1", and the form entry's type gets "Notebook
		// Details Form 1". Both have the same three fields.
		assertEquals(Arrays.asList(Arrays.asList("General1"), fields), formsAndFields(table.getDataTypeName()));
		assertEquals(Arrays.asList(Arrays.asList("Notebook Details Form 1"), fields), formsAndFields(form.getDataTypeName()));
		assertEquals("General1", fieldDefs.getDataFieldDefinitions(table.getDataTypeName()).get("DataRecordName2").formName);
		assertEquals("ELNExperimentDetail", table.getEnbBaseDataType());
		assertEquals(Arrays.asList("Notebook Details Form 1", "ELNExperimentDetail"), Arrays.asList(form.getFormName(), form.getEnbBaseDataType()));

		// An empty field list is refused with this message.
		Exception e = assertThrows(Exception.class, () -> manager.addExperimentDetailsFormEntry(new ArrayList<>(), "Empty", null, 3, 0, 1));
		assertEquals("No fields defined for new form entry.", e.getMessage());
	}

	@Test
	void duplicatesTableFormAttachmentAndPluginEntriesButNoTemplates() throws Exception {
		dataTypes.addDataTypeDefinition("Attachment", "Attachment", "Attachments");
		ElnRecordUtilManager manager = manager();
		ExperimentTableEntry table = (ExperimentTableEntry) manager.addTableEntry(null, "Details", null, 1, 0, 1, "ELNExperimentDetail", false).get(0);
		DataFieldDefinitions defs = fieldDefs.getDataFieldDefinitions(table.getDataTypeName());
		// Gives the table's type an extra form and field and saves them, so the copy has more to
		// carry over.
		defs.addDataForm(new DataForm(table.getDataTypeName(), "Main", 0));
		defs.set(new DataFieldDefinition(table.getDataTypeName(), "Yield", "Yield", false));
		fieldDefs.setEnbDataFieldDefinitions(user, defs, null);
		table.setDescription("Copied");
		ExperimentFormEntry form = (ExperimentFormEntry) stored(manager.addExperimentDetailsFormEntry(
				Arrays.asList(new DataFieldDefinition(null, "Yield", "Yield", false)), "Form", null, 2, 0, 1).get(0));
		ExperimentAttachmentEntry attachment = notebook.addExperimentAttachmentEntry(new ExperimentEntryCriteria("File", 3, "Attachment"), user);
		attachment.setAttachmentName("data.csv");
		ExperimentPluginEntry plugin = notebook.addExperimentPluginEntry(new ExperimentEntryCriteria("Plugin", 4, "ELNExperiment"), user);
		plugin.setPluginName("MyPlugin");

		// Each copy keeps its name and takes the order right after its original: 1 to 2, 2 to 3, 3
		// to 4 and 4 to 5.
		ExperimentTableEntry tableCopy = (ExperimentTableEntry) stored(manager.duplicateEntry(table));
		ExperimentFormEntry formCopy = (ExperimentFormEntry) stored(manager.duplicateEntry(form));
		ExperimentAttachmentEntry attachmentCopy = (ExperimentAttachmentEntry) stored(manager.duplicateEntry(attachment));
		ExperimentPluginEntry pluginCopy = (ExperimentPluginEntry) stored(manager.duplicateEntry(plugin));

		assertEquals(Arrays.asList("Details", 2, "Copied"), Arrays.asList(tableCopy.getExperimentEntryName(), tableCopy.getOrder(), tableCopy.getDescription()));
		assertEquals(Arrays.asList("Form", 3, "Notebook Details Form 1"), Arrays.asList(formCopy.getExperimentEntryName(), formCopy.getOrder(), formCopy.getFormName()));
		assertEquals(Arrays.asList("File", 4, "data.csv"), Arrays.asList(attachmentCopy.getExperimentEntryName(), attachmentCopy.getOrder(), attachmentCopy.getAttachmentName()));
		assertEquals(Arrays.asList("Plugin", 5, "MyPlugin"), Arrays.asList(pluginCopy.getExperimentEntryName(), pluginCopy.getOrder(), pluginCopy.getPluginName()));
		// Detail copies get their own generated type with the same forms and fields, and those
		// forms and fields name the copy's type.
		for (ExperimentEntry[] copyAndOriginal : new ExperimentEntry[][] { { tableCopy, table }, { formCopy, form } }) {
			String copyType = copyAndOriginal[0].getDataTypeName();
			assertTrue(copyType.startsWith("ELNExperimentDetail_"));
			assertNotEquals(copyAndOriginal[1].getDataTypeName(), copyType);
			assertEquals(formsAndFields(copyAndOriginal[1].getDataTypeName()), formsAndFields(copyType));
			DataFieldDefinitions copyDefs = fieldDefs.getDataFieldDefinitions(copyType);
			assertEquals(Arrays.asList(copyType, copyType), Arrays.asList(copyDefs.getDataFormList(false).get(0).getDataTypeName(), copyDefs.get("Yield").dataTypeName));
		}
		// A null entry gives null back instead of an exception.
		assertNull(manager.duplicateEntry(null));

		// An entry that reports itself as a template table, built only to check that duplicating
		// it fails.
		ExperimentEntry template = new ExperimentEntry(-1L, notebook.getNotebookExperimentId(), null, new ExperimentEntryCriteria("Template", 6, "Sample")) {
			@Override
			public EnbEntryType getEnbEntryType() {
				return EnbEntryType.TemplateTable;
			}
		};
		Exception e = assertThrows(Exception.class, () -> manager.duplicateEntry(template));
		assertEquals("Duplicating template entries is not supported.", e.getMessage());
	}
}
