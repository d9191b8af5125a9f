/*
 * Checks how base ELN data type names are derived. It covers the enum and string lookups on data
 * type names and the entry-based lookups, which should give the same answer from ElnBaseDataType,
 * ElnEntryManager and ElnUtils.
 */
package com.renlavex.sapioelnutils.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.sapioelnutils.ElnTestPlatform;
import com.renlavex.sapioelnutils.manager.ElnEntryManager;
import com.renlavex.sapioelnutils.shared.utils.ElnUtils;

import org.junit.jupiter.api.Test;

class ElnBaseDataTypeTest {
	@Test
	void namesTheBaseTypeOfDataTypesAndEntries() throws Exception {
		// The numeric suffix after the underscore is dropped: "ELNExperimentDetail_7" gives
		// EXPERIMENT_DETAIL.
		assertEquals(ElnBaseDataType.EXPERIMENT_DETAIL, ElnBaseDataType.getBaseDataTypeEnum("ELNExperimentDetail_7"));
		assertEquals("ELNExperimentDetail", ElnBaseDataType.getBaseDataType("ELNExperimentDetail_7"));
		assertEquals(ElnBaseDataType.SAMPLE_DETAIL, ElnBaseDataType.getBaseDataTypeEnum("ELNSampleDetail_2"));
		assertEquals(ElnBaseDataType.EXPERIMENT, ElnBaseDataType.getBaseDataTypeEnum("ELNExperiment_3"));
		// A name outside the ELN base types gives a null enum, but the string form hands the name
		// back unchanged. A blank name also gives null.
		assertNull(ElnBaseDataType.getBaseDataTypeEnum("Plate"));
		assertEquals("Plate", ElnBaseDataType.getBaseDataType("Plate"));
		assertNull(ElnBaseDataType.getBaseDataTypeEnum(" "));
		assertEquals("ELNSampleDetail", ElnUtils.getBaseDataType("ELNSampleDetail_2"));

		ElnTestPlatform platform = new ElnTestPlatform();
		ElnEntryManager manager = platform.context(null, null).getInstance(ElnEntryManager.class);
		// The manager creates the entry with a generated type name, so the base type has to be
		// derived from that name.
		ExperimentTableEntry table = manager.insertNewExperimentEntryOfType(ExperimentTableEntry.class, "Details", 1,
				ElnBaseDataType.EXPERIMENT_DETAIL);
		// An attachment entry whose type name carries the sample-detail base plus a suffix.
		ExperimentEntry attachment = platform.notebook.addExperimentAttachmentEntry(
				new ExperimentEntryCriteria("File", 2, "ELNSampleDetail_9"), platform.user);
		for (ExperimentEntry entry : new ExperimentEntry[] { table, attachment }) {
			// The table was made from EXPERIMENT_DETAIL and the attachment from ELNSampleDetail_9.
			String expected = entry == table ? "ELNExperimentDetail" : "ELNSampleDetail";
			assertEquals(expected, ElnBaseDataType.getBaseDataType(entry));
			assertEquals(expected, ElnEntryManager.getBaseDataType(entry));
			assertEquals(expected, ElnUtils.getBaseDataType(entry));
		}
	}
}
