/*
 * Checks two static helpers of ElnUtils and one more lookup. addExtensionTypesOfRecords merges a
 * data type's extension types into a table or form entry and rejects records of another type.
 * getInvalidNotebookExperimentChildDataTypeNamesSet returns a fixed set of names, and three flags
 * each add further names to it. getAutoCreateRecordTableExperimentEntries picks out auto-create
 * tables.
 */
package com.renlavex.sapioelnutils.shared.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.sapioelnutils.ElnTestPlatform;
import com.renlavex.sapioelnutils.exception.ELNException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ElnUtilsTest {
	private final ElnTestPlatform platform = new ElnTestPlatform();

	@Test
	void addsTheRecordsExtensionTypesToTableAndFormEntriesOnce() throws Throwable {
		DataTypeManager dataTypeManager = platform.server.getDataTypeManager(platform.user);
		DataTypeDefinition sample = dataTypeManager.getDataTypeDefinition("Sample");
		// The Sample type is given two extension types and stored, so the helper reads them from
		// the server definition.
		sample.setExtensionTypeList(List.of("SampleExt", "Location"));
		dataTypeManager.storeEnbDataTypeDefinition(platform.user, sample);
		List<DataRecord> samples = List.of(platform.addRecord("Sample"), platform.addRecord("Sample"));
		ExperimentTableEntry table = platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("Samples", 1, "Sample"),
				platform.user);
		// The table already lists "Other" and "Location" before the merge.
		table.setExtensionTypeList(List.of("Other", "Location"));
		ExperimentFormEntry form = platform.notebook.addExperimentFormEntry(new ExperimentEntryCriteria("Form", 2, "Sample"),
				platform.user);

		// The type's extension types come first, in type order, followed by the table's other
		// existing ones. "Location" appears once, giving SampleExt, Location, Other. The result is
		// also written back to the entry.
		List<String> tableTypes = ElnUtils.addExtensionTypesOfRecords("Sample", samples, table, platform.context(table, null));
		assertEquals(List.of("SampleExt", "Location", "Other"), tableTypes);
		assertEquals(tableTypes, table.getExtensionTypeList());
		List<String> formTypes = ElnUtils.addExtensionTypesOfRecords("Sample", samples, form, platform.context(form, null));
		// The form has no extension types of its own, so it gets only the type's two.
		assertEquals(List.of("SampleExt", "Location"), formTypes);
		assertEquals(formTypes, form.getExtensionTypeList());

		// The notebook's experiment record is not a Sample, so a list mixing it in is rejected
		// with ELNException.
		List<DataRecord> mixed = List.of(samples.get(0), platform.notebook.getExperimentDataRecord(platform.user));
		assertThrows(ELNException.class, () -> ElnUtils.addExtensionTypesOfRecords("Sample", mixed, table, platform.context(table, null)));
	}

	@Test
	void namesInvalidChildTypesByFlagsAndFindsAutoCreateTables() {
		Set<String> fixed = ElnUtils.getInvalidNotebookExperimentChildDataTypeNamesSet(false, false, false);
		// With all flags false, the base set holds 19 names.
		assertEquals(19, fixed.size());
		assertTrue(fixed.containsAll(List.of("Project", "Study", "EnbAttachmentThumbnail", "Directory", "AssignedProcess")));
		Set<String> all = new HashSet<>(fixed);
		all.addAll(List.of("Sample", "Attachment", "ELNExperiment", "ELNExperimentDetail", "ELNSampleDetail"));
		// With all three flags on, five names are added to the base set. The second flag alone
		// adds only "Attachment".
		assertEquals(all, ElnUtils.getInvalidNotebookExperimentChildDataTypeNamesSet(true, true, true));
		fixed.add("Attachment");
		assertEquals(fixed, ElnUtils.getInvalidNotebookExperimentChildDataTypeNamesSet(false, true, false));

		ExperimentTableEntry autoCreate = platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("A", 1, "Sample"),
				platform.user);
		autoCreate.setAutoCreatedRecords(true);
		List<ExperimentEntry> entries = List.of(autoCreate,
				platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("B", 2, "Sample"), platform.user),
				platform.notebook.addExperimentFormEntry(new ExperimentEntryCriteria("C", 3, "Sample"), platform.user));
		// Of a flagged table, a plain table and a form entry, only the table with auto-created
		// records is returned.
		assertEquals(List.of(autoCreate), ElnUtils.getAutoCreateRecordTableExperimentEntries(entries));
	}
}
