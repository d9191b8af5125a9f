/*
 * Checks two helpers and ElnManager. EnbDataTypeHelper builds field names and display names that
 * do not clash with a type's or list's existing names. ExperimentEntryHelper, together with
 * ElnManager, decides who may modify an entry given notebook roles, entry status and notebook
 * status.
 */
package com.renlavex.sapioelnutils.shared.helpers;

import static org.junit.jupiter.api.Assertions.*;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment.NotebookExperimentStatus;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentRoleAssignment.RoleType;
import com.renlavex.sapioelnutils.ElnTestPlatform;
import com.renlavex.sapioelnutils.shared.utils.ElnManager;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class EntryHelpersTest {
	private final ElnTestPlatform platform = new ElnTestPlatform();

	@Test
	void makesUniqueFieldNamesAndDisplayNames() throws Exception {
		EnbDataTypeHelper helper = platform.context(null, null).getInstance(EnbDataTypeHelper.class);
		// Spaces are removed, and "sampleid" clashes with Sample's SampleId ignoring case, so the
		// suffix 1 is added.
		assertEquals("sampleid1", helper.getUniqueFieldName("Sample", "sample id"));
		// Mass and MASS1 are both taken, ignoring case, so "mass" becomes mass2.
		assertEquals("mass2", helper.getUniqueFieldName(Arrays.asList("Mass", "MASS1"), "mass"));
		// The name loses its spaces and is cut to 30 characters.
		assertEquals("Anextremelylongfieldnamethatgo", helper.getUniqueFieldName(Arrays.asList(), "An extremely long field name that goes on"));
		// A leading digit gets an underscore prefix.
		assertEquals("_2ndMass", helper.getUniqueFieldName(Arrays.asList(), "2nd Mass"));
		// SampleId already exists on Sample. With a null start number, the first suffix tried is
		// 1.
		assertEquals("SampleId1", helper.getUniqueFieldDisplayName("Sample", "SampleId", null));
		// No clash, so the name comes back without a number.
		assertEquals("Mass", helper.getUniqueFieldDisplayName(Arrays.asList("Other"), "Mass", null));
		// The trailing space stays as the separator. "Mass 2" is taken, so counting from 2 gives
		// "Mass 3".
		assertEquals("Mass 3", helper.getUniqueFieldDisplayName(Arrays.asList("Mass 2"), "Mass ", 2));
		// Plate is not defined on this platform, so both lookups by type name throw
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> helper.getUniqueFieldName("Plate", "Mass"));
		assertThrows(IllegalStateException.class, () -> helper.getUniqueFieldDisplayName("Plate", "Mass", 1));
	}

	@Test
	void tellsWhoMayModifyAnEntry() throws Exception {
		ExperimentEntry entry = platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("T", 1, "Sample"), platform.user);
		// ann is made an Author and bob a Reviewer. "me" is the notebook's own user.
		platform.notebook.getNotebookExperimentRoleAssignment().setNotebookExperimentRole("ann", RoleType.Author);
		platform.notebook.getNotebookExperimentRoleAssignment().setNotebookExperimentRole("bob", RoleType.Reviewer);
		ExperimentEntryHelper helper = platform.context(entry, null).getInstance(ExperimentEntryHelper.class);
		ElnManager elnManager = platform.context(entry, null).getInstance(ElnManager.class);

		// The notebook's user and the author may modify. The reviewer may not, and a null entry is
		// never modifiable.
		assertTrue(helper.canModify(entry, "me") && helper.canModify(entry, "ann"));
		assertFalse(helper.canModify(entry, "bob") || helper.canModify(null, "me"));
		assertFalse(elnManager.isEntryLocked(entry, "ann"));
		// A Completed entry cannot be modified and counts as locked.
		entry.setEntryStatus(ExperimentEntryStatus.Completed);
		assertFalse(helper.canModify(entry, "me"));
		assertTrue(elnManager.isEntryLocked(entry, "me"));
		// Reset to Enabled so only the notebook status varies in the loop.
		entry.setEntryStatus(ExperimentEntryStatus.Enabled);
		// These four notebook statuses lock the notebook. Every other status must leave it open
		// and the entry modifiable. Each failure message names the status.
		EnumSet<NotebookExperimentStatus> locked = EnumSet.of(NotebookExperimentStatus.Completed, NotebookExperimentStatus.CompletedApproved,
				NotebookExperimentStatus.LockedAwaitingApproval, NotebookExperimentStatus.LockedRejected);
		for (NotebookExperimentStatus status : NotebookExperimentStatus.values()) {
			platform.notebook.setStatus(status, platform.user);
			assertEquals(locked.contains(status), elnManager.isNotebookLocked(platform.notebook), status.name());
			assertEquals(locked.contains(status), !helper.canModify(entry, "me"), status.name());
		}
	}
}
