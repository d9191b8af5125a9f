/*
 * Builds a notebook on an ElnTestPlatform and checks what NotebookExperimentAnalysis reports about
 * it: entries grouped by entry type, by data type name and by base data type name, the primary
 * samples table and the records of an entry. The analysis reads the notebook when it is
 * constructed, so entries added afterwards appear only after reanalyze. Construction fails when
 * the notebook's experiment record no longer exists.
 */
package com.renlavex.sapioelnutils.shared.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.sapioelnutils.ElnTestPlatform;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class NotebookExperimentAnalysisTest {
	/**
	 * JUnit creates a new test instance for each test method, so each test starts from its own
	 * platform and notebook.
	 */
	private final ElnTestPlatform platform = new ElnTestPlatform();

	@Test
	void groupsEntriesAndFindsThePrimarySamplesTableWithItsRecords() throws Exception {
		ExperimentEntryCriteria samplesCriteria = new ExperimentEntryCriteria("Samples", 1, "Sample");
		// This singleton id is what marks the table as primary, and
		// getPrimarySamplesExperimentTableEntry is expected to return this table.
		samplesCriteria.entrySingletonId = "ELN PRIMARY SAMPLES TABLE";
		ExperimentTableEntry samplesTable = platform.notebook.addExperimentTableEntry(samplesCriteria, platform.user);
		DataRecord first = platform.addRecord("Sample", "SampleId", "S-1");
		DataRecord second = platform.addRecord("Sample", "SampleId", "S-2");
		platform.notebook.addRecordsToTableEntry(samplesTable, Arrays.asList(first, second), platform.user);
		// The detail table is built on a generated data type name, so the lookup by "Sample"
		// cannot match it. Setting the base type and storing the entry with setExperimentEntry
		// lets the base-type lookup find it.
		String detailType = platform.server.getDataTypeManager(platform.user)
				.createEnbDataTypeDefinition(platform.user, "ELNExperimentDetail").getDataTypeName();
		ExperimentTableEntry detailTable = platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("Details", 2, detailType),
				platform.user);
		detailTable.setEnbBaseDataType("ELNExperimentDetail");
		platform.notebook.setExperimentEntry(detailTable, platform.user);

		// The analysis is created only after both tables exist, because it reads the notebook at
		// this point.
		NotebookExperimentAnalysis analysis = new NotebookExperimentAnalysis(platform.notebook, platform.server, platform.user);

		// Both entries are tables, so the Table group holds 2 of them, while each name lookup
		// returns exactly one table.
		assertEquals(2, analysis.getExperimentEntryListForExperimentEntryType(EnbEntry.EnbEntryType.Table).size());
		assertEquals(Arrays.asList(samplesTable), analysis.getExperimentEntryListForDataTypeName("Sample"));
		assertEquals(Arrays.asList(detailTable), analysis.getExperimentEntryListForBaseDataTypeName("ELNExperimentDetail"));
		assertEquals(samplesTable, analysis.getPrimarySamplesExperimentTableEntry());
		// Both sides are turned into sets because the test does not depend on the order of the
		// records.
		assertEquals(new HashSet<>(Arrays.asList(first, second)),
				new HashSet<>(analysis.getRecordsForExperimentEntry(samplesTable.getExperimentEntryId())));
	}

	@Test
	void reanalyzePicksUpANewEntryAndItsOptions() throws Exception {
		// Created before the table exists, so the table is invisible until reanalyze runs.
		NotebookExperimentAnalysis analysis = new NotebookExperimentAnalysis(platform.notebook, platform.server, platform.user);
		ExperimentTableEntry table = platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("Samples", 1, "Sample"), platform.user);
		platform.notebook.setEntryOptions(table, Collections.singletonMap("Color", "red"), platform.user);

		analysis.reanalyze();

		assertEquals(Arrays.asList(table), analysis.getExperimentEntryListForDataTypeName("Sample"));
		// Entry options stored after the entry was created are also picked up by reanalyze.
		assertEquals(Collections.singletonMap("Color", "red"), analysis.getExperimentEntryOptions(table.getExperimentEntryId()));
	}

	@Test
	void anExperimentRecordIdNamingNoRecordThrows() {
		// Deleting the experiment's own data record leaves the notebook pointing at a record that
		// no longer exists. The constructor must then fail with a message naming the ELNExperiment
		// type.
		platform.server.getDataRecordManager(platform.user).deleteDataRecord(platform.notebook.getExperimentDataRecord(platform.user));

		Exception e = assertThrows(Exception.class, () -> new NotebookExperimentAnalysis(platform.notebook, platform.server, platform.user));
		assertTrue(e.getMessage().startsWith("Could not find notebook with data type name of 'ELNExperiment'"));
	}
}
