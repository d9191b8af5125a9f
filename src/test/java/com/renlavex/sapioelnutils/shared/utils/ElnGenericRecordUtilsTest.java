/*
 * Checks ElnGenericRecordUtils, obtained from a plugin context built for an optional entry and
 * position. One test creates a sample-details table from predefined fields and checks their order
 * and the error for an unknown field. The other checks how the utils work out their own position:
 * from an explicit position, from an entry, or from the end of the notebook. From that position
 * they find the nearest table of a data type before or after it, and that table's records.
 */
package com.renlavex.sapioelnutils.shared.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.user.User;
import com.renlavex.sapioelnutils.ElnTestPlatform;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ElnGenericRecordUtilsTest {
	private final ElnTestPlatform platform = new ElnTestPlatform();
	private final User user = platform.user;

	/**
	 * A null entry and a null position give a context for the notebook alone, with no current
	 * entry.
	 */
	private ElnGenericRecordUtils utils(ExperimentEntry entry, ExperimentEntryPosition position) {
		return platform.context(entry, position).getInstance(ElnGenericRecordUtils.class);
	}

	/**
	 * Reduces a position to tab id, order, column span and column order, so two positions can be
	 * compared as lists.
	 */
	private static List<Object> of(ExperimentEntryPosition position) {
		return Arrays.asList(position.getNotebookExperimentTabId(), position.getOrder(), position.getColumnSpan(), position.getColumnOrder());
	}

	@Test
	void makesSampleDetailsTableWithPredefinedFields() throws Exception {
		// Both fields are registered as predefined fields of ELNSampleDetail before the table is
		// made, since the table's fields are taken from them.
		for (String field : List.of("Volume", "Concentration")) {
			platform.server.getEnbPredefinedFieldManager(user)
					.addEnbPredefinedField("ELNSampleDetail", new DataFieldDefinition("ELNSampleDetail", field, field, false));
		}
		ElnGenericRecordUtils utils = utils(null, null);

		// Fields are requested as Concentration then Volume. They receive orders 1 and 2 in that
		// list order, not in the order they were registered, and the generated type name begins
		// with "ELNSampleDetail_".
		ExperimentTableEntry entry = utils.makeSampleDetailsTableEntryWithPredefinedFields("Details", 4, List.of("Concentration", "Volume"));
		DataFieldDefinitions fields = platform.server.getDataFieldDefManager(user).getDataFieldDefinitions(entry.getDataTypeName());
		assertEquals(List.of("ELNSampleDetail", 1, 2), List.of(entry.getDataTypeName().split("_")[0],
				fields.get("Concentration").order, fields.get("Volume").order));
		assertEquals(List.of("Details", 4), List.of(entry.getExperimentEntryName(), entry.getOrder()));
		assertEquals(entry, platform.notebook.getExperimentEntry(entry.getExperimentEntryId(), user));

		// "Volume" exists but "Mass" does not, so creation fails, and the message names the
		// missing field.
		Exception unknown = assertThrows(Exception.class,
				() -> utils.makeSampleDetailsTableEntryWithPredefinedFields("Bad", 5, List.of("Volume", "Mass")));
		assertEquals("No Predefined Field defined for Mass", unknown.getMessage());
	}

	@Test
	void findsItsPositionAndTheTablesOfATypeAroundIt() throws Exception {
		ExperimentTableEntry before = platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("Before", 1, "Sample"), user);
		ExperimentEntry here = platform.notebook.addExperimentFormEntry(new ExperimentEntryCriteria("Here", 2, "Sample"), user);
		ExperimentTableEntry after = platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("After", 3, "Sample"), user);
		DataRecord earlier = platform.addRecord("Sample", "SampleId", "S-1");
		DataRecord later = platform.addRecord("Sample", "SampleId", "S-2");
		platform.notebook.addRecordsToTableEntry(before, List.of(earlier), user);
		platform.notebook.addRecordsToTableEntry(after, List.of(later), user);
		Long tabId = here.getNotebookExperimentTabId();

		// When the context carries an explicit position, findMyEntryPosition returns it unchanged,
		// including column span 2 and column order 1.
		ExperimentEntryPosition given = new ExperimentEntryPosition(tabId, 7, 2, 1);
		assertEquals(of(given), of(utils(here, given).findMyEntryPosition()));

		ElnGenericRecordUtils fromEntry = utils(here, null);
		// With only an entry, the position is the entry's tab and its order, 2, with no column
		// values.
		assertEquals(Arrays.asList(tabId, 2, null, null), of(fromEntry.findMyEntryPosition()));
		// Relative to order 2, the recent table is "Before" (order 1) and the following table is
		// "After" (order 3). Their records are returned the same way.
		assertEquals(before, fromEntry.getRecentRecordEntryOfType("Sample"));
		assertEquals(after, fromEntry.getFollowingRecentRecordEntryOfType("Sample"));
		assertEquals(List.of(earlier), fromEntry.getRecentRecordsOfType("Sample"));
		assertEquals(List.of(later), fromEntry.getFollowingRecentRecordsOfType("Sample"));
		// When no table of the type exists, the result is null rather than an empty list.
		assertNull(fromEntry.getRecentRecordsOfType("Plate"));

		ElnGenericRecordUtils fromNotebook = utils(null, null);
		// With no entry, the last entry is at order 3, and the utils place themselves one past it,
		// at 4. So "After" becomes the recent table, and nothing follows it.
		assertEquals(Arrays.asList(tabId, 3, null, null), of(fromNotebook.getLastEntryPositionOfNotebook()));
		assertEquals(Arrays.asList(tabId, 4, null, null), of(fromNotebook.findMyEntryPosition()));
		assertEquals(after, fromNotebook.getRecentRecordEntryOfType("Sample"));
		assertNull(fromNotebook.getFollowingRecentRecordEntryOfType("Sample"));
		assertNull(fromNotebook.getFollowingRecentRecordsOfType("Sample"));
	}
}
