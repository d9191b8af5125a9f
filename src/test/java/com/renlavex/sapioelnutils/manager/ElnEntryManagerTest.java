/*
 * Exercises ElnEntryManager on a fresh notebook. It covers putting predefined fields on detail
 * entries, inserting, positioning and deleting entries, following dependency and link lists,
 * checking field sets, and finding or creating tabs. The manager helper builds one through a new
 * context, so a test can make a given entry or position the current one. The table and field
 * helpers add notebook entries and predefined fields directly, bypassing the manager, to set up
 * state the manager then reads.
 */
package com.renlavex.sapioelnutils.manager;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.eln.experimententry.*;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapio.commons.exemplar.exception.NoSuchDataFieldException;
import com.renlavex.sapioelnutils.ElnTestPlatform;
import com.renlavex.sapioelnutils.enums.ElnBaseDataType;
import com.renlavex.sapioelnutils.exception.ELNException;
import com.renlavex.sapioelnutils.shared.helpers.ExperimentEntryHelper;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ElnEntryManagerTest {
	private final ElnTestPlatform platform = new ElnTestPlatform();
	private final User user = platform.user;
	private final EnbPredefinedFieldManager predefined = platform.server.getEnbPredefinedFieldManager(user);
	/**
	 * Built with no selected entry or position.
	 */
	private final ElnEntryManager manager = manager(null, null);

	/**
	 * Each call makes a new context, so the returned manager sees the given entry and position as
	 * current.
	 */
	private ElnEntryManager manager(ExperimentEntry entry, ExperimentEntryPosition position) {
		return platform.context(entry, position).getInstance(ElnEntryManager.class);
	}

	private ExperimentTableEntry table(String name, int order, Long tabId) {
		ExperimentEntryCriteria criteria = new ExperimentEntryCriteria(name, order, "Sample");
		criteria.notebookExperimentTabId = tabId;
		return platform.notebook.addExperimentTableEntry(criteria, user);
	}

	/**
	 * Registers the definition as a predefined field under the base type with the given order, and
	 * returns it for use in field sets.
	 */
	private DataFieldDefinition field(String base, String name, int order) {
		DataFieldDefinition field = new DataFieldDefinition(base, name, name, false);
		field.order = order;
		predefined.addEnbPredefinedField(base, field);
		return field;
	}

	private static Long id(NotebookExperimentTab tab) {
		return tab.getNotebookExperimentTabId();
	}

	@Test
	void putsPredefinedFieldsOnDetailEntries() throws Exception {
		String detail = "ELNExperimentDetail";
		// The set lists Mass (order 1), Volume (0) and Temp (2), each also registered as a
		// predefined field.
		predefined.addEnbFieldSet("Yield", detail, asList(field(detail, "Mass", 1), field(detail, "Volume", 0), field(detail, "Temp", 2)));
		// Purity is a predefined sample-detail field that belongs to no set.
		field("ELNSampleDetail", "Purity", 0);
		ExperimentTableEntry samples = manager.insertNewExperimentEntryOfType(ExperimentTableEntry.class, "S", 1, ElnBaseDataType.SAMPLE_DETAIL);
		ExperimentFormEntry form = manager.insertNewExperimentEntryOfType(ExperimentFormEntry.class, "F", 2, ElnBaseDataType.EXPERIMENT_DETAIL);
		DataTypeManager types = platform.server.getDataTypeManager(user);

		assertEquals(samples, manager.setPredefinedFieldsOnEntry(samples, asList("Purity")));
		// The last list names fields to leave out. Temp is absent from the type afterwards, and
		// the form name becomes "General".
		ExperimentFormEntry answered = manager.setPredefinedFieldSetOnEntry(form, "Yield", asList("Temp"));
		assertEquals(asList(form, "General"), asList(answered, answered.getFormName()));
		DataFieldDefinition purity = types.getDataTypeDefinition(samples.getDataTypeName()).getDataFieldDefinitions().get("Purity");
		// Purity lands with order 2, not its predefined order 0, on form "General".
		assertEquals(asList(2, "General"), asList(purity.order, purity.formName));
		DataTypeDefinition type = types.getDataTypeDefinition(form.getDataTypeName());
		// Volume 0 and Mass 1 follow their predefined orders, not their positions in the set's
		// list. Temp is excluded.
		assertEquals(asList(0, 1, null), asList(type.getDataFieldDefinitions().get("Volume").order,
				type.getDataFieldDefinitions().get("Mass").order, type.getDataFieldDefinitions().get("Temp")));
		// An unknown predefined field name fails with NoSuchDataFieldException.
		assertThrows(NoSuchDataFieldException.class, () -> manager.setPredefinedFieldsOnEntry(form, asList("Nope")));
		ExperimentTableEntry sampleTable = table("Samples", 3, null);
		ExperimentEntry experiment = platform.notebook.addExperimentFormEntry(new ExperimentEntryCriteria("E", 4, "ELNExperiment"), user);
		// A plain Sample table and an ELNExperiment form are not detail entries, so both are
		// refused.
		for (ExperimentEntry unsupported : asList(sampleTable, experiment)) {
			assertThrows(UnsupportedOperationException.class, () -> manager.setPredefinedFieldsOnEntry(unsupported, asList("Mass")));
		}

		// Temp, left out earlier, is added now. It takes the entry's own type name and becomes the
		// first field position in the first form component of the default layout's first tab.
		manager.addPredefinedFieldsOnEntry(form, asList("Temp"));
		type = types.getDataTypeDefinition(form.getDataTypeName());
		assertEquals(form.getDataTypeName(), type.getDataFieldDefinitions().get("Temp").dataTypeName);
		assertEquals("Temp", ((DataFormComponent) type.getDefaultDataTypeLayout(user).getDataTypeTabDefinitionList().get(0)
				.getDataTypeLayoutComponentList().get(0)).getFieldDefinitionPositionList().get(0).getDataFieldName());
		assertThrows(UnsupportedOperationException.class, () -> manager.addPredefinedFieldsOnEntry(sampleTable, asList("Temp")));
	}

	@Test
	void insertsFindsAndDeletesEntries() throws Exception {
		NotebookExperimentTab tab = manager.getOrCreateExperimentEntryTab("Results");
		// The position arguments are tab id, order 2, column span 6 and column order 1, as the
		// read-back below confirms.
		ExperimentTableEntry table = manager.insertNewExperimentEntryOfType(ExperimentTableEntry.class, "T",
				new ExperimentEntryPosition(id(tab), 2, 6, 1), "Sample");
		ExperimentEntryPosition at = manager.getEntryPosition(table);
		assertEquals(asList(id(tab), 2, 6, 1, "Sample"),
				asList(at.getNotebookExperimentTabId(), at.getOrder(), at.getColumnSpan(), at.getColumnOrder(), table.getDataTypeName()));
		ExperimentFormEntry form = manager.insertNewExperimentEntryOfType(ExperimentFormEntry.class, tab, "F", 3, ElnBaseDataType.EXPERIMENT_DETAIL);
		// Given a base type enum, the entry gets a generated type name with an underscore suffix.
		assertTrue(form.getDataTypeName().startsWith("ELNExperimentDetail_"));
		ExperimentEntry attachment = manager.insertNewExperimentEntryOfType(ExperimentAttachmentEntry.class, tab, "A", 1, "Attachment");
		assertEquals(asList(id(tab), 1), asList(attachment.getNotebookExperimentTabId(), attachment.getOrder()));
		// The tab already holds orders 1, 2 and 3, so the appended plugin entry takes 4.
		assertEquals(4, manager.insertNewExperimentEntryOfTypeAtEnd(ExperimentPluginEntry.class, tab, "P", "Plugin").getOrder());
		// With no tab named, the entry still goes one past the 4 just taken, to 5.
		assertEquals(5, manager.insertNewExperimentEntryOfTypeAtEnd(ExperimentFormEntry.class, "End", "Sample").getOrder());
		// Dashboard entries cannot be inserted. The message names the rejected class.
		ELNException e = assertThrows(ELNException.class,
				() -> manager.insertNewExperimentEntryOfType(ExperimentDashboardEntry.class, "D", 1, "Sample"));
		assertEquals("Unsupported entry class name: " + ExperimentDashboardEntry.class.getName(), e.getMessage());

		manager.deleteEntry(table);
		// A deleted entry can no longer be looked up.
		assertNull(platform.notebook.getExperimentEntry(table.getExperimentEntryId(), user));
	}

	@Test
	void followsDependenciesAndLinks() throws Exception {
		// a, b and c sit on the first tab at orders 1, 2 and 6. d sits at order 5 on a new
		// "Second" tab.
		ExperimentTableEntry a = table("A", 1, null), b = table("B", 2, null), c = table("C", 6, null);
		ExperimentTableEntry d = table("D", 5, id(manager.getOrCreateExperimentEntryTab("Second")));
		// b depends on a, and both c and d link to b through their related-entry lists.
		b.setDependencyIdList(asList(a.getExperimentEntryId()));
		c.setRelatedEntryIdList(asList(b.getExperimentEntryId()));
		d.setRelatedEntryIdList(asList(b.getExperimentEntryId()));
		// Saves the edited entries. a was not changed.
		platform.notebook.setExperimentEntryList(asList(b, c, d), user);

		// Going one way gives b's prerequisites, {a}. Going the other gives the entries that
		// depend on a, {b}.
		assertEquals(Collections.singleton(a), manager.getEntriesOfDependentSet(b));
		assertEquals(Collections.singleton(b), manager.getEntriesDependOnThisEntry(a));
		// Linked entries of b are those whose related list names b, expected in the order c, d.
		assertEquals(asList(c, d), manager.getLinkedEntries(b));
		assertEquals(asList(c, d), manager.getNextLinkedEntries(b));
		// With c selected, its link to b forms its implicit dependent set.
		assertEquals(Collections.singleton(b), manager(c, null).getEntryImplicitDependentSet());
		// b finds its Sample prerequisite a. c, which has no prerequisite, finds its linked table
		// b.
		assertEquals(a, manager(b, null).getPrereqOrLinkedTableByDataType(b, "Sample", ExperimentTableEntry.class));
		assertEquals(b, manager(c, null).getPrereqOrLinkedTableByDataType(c, "Sample", ExperimentTableEntry.class));
		// a has neither a prerequisite nor a link, so the user is asked to pick from a list. The
		// queued answer picks C, and the pick is stored as a's related entry.
		platform.clientCallback.queueListDialogAnswer("6: C");
		assertEquals(c, manager(a, null).getPrereqOrLinkedTableByDataType(a, "Sample", ExperimentTableEntry.class));
		assertEquals(asList(c.getExperimentEntryId()), a.getRelatedEntryIdList());
		// No form entry of type Sample exists, and the call ends in ExemplarCancelException.
		assertThrows(ExemplarCancelException.class,
				() -> manager(a, null).getPrereqOrLinkedTableByDataType(a, "Sample", ExperimentFormEntry.class));
	}

	@Test
	void checksFieldSetsOnEntries() throws Exception {
		// Two empty field sets on the experiment-detail base. The table gets only Yield, and the
		// form gets both.
		Long yield = predefined.addEnbFieldSet("Yield", "ELNExperimentDetail", asList()).getFieldSetId();
		Long purity = predefined.addEnbFieldSet("Purity", "ELNExperimentDetail", asList()).getFieldSetId();
		ExperimentTableEntry table = table("T", 1, null);
		table.setFieldSetIdList(asList(yield));
		ExperimentFormEntry form = platform.notebook.addExperimentFormEntry(new ExperimentEntryCriteria("F", 2, "Sample"), user);
		form.setFieldSetIdList(asList(yield, purity));
		ExperimentEntry attachment = platform.notebook.addExperimentAttachmentEntry(new ExperimentEntryCriteria("A", 3, "Sample"), user);
		ExperimentEntryHelper helper = platform.context(null, null).getInstance(ExperimentEntryHelper.class);

		// By default any listed set is enough. With true, every listed set must be present, so the
		// table fails and the form passes.
		assertTrue(manager.doesEntryContainFieldSet(table, "Purity", "Yield"));
		assertFalse(manager.doesEntryContainFieldSet(table, true, "Purity", "Yield"));
		assertTrue(manager.doesEntryContainFieldSet(form, true, "Purity", "Yield"));
		// An unknown set, an empty name list, or an entry with no field sets all answer false.
		assertFalse(manager.doesEntryContainFieldSet(table, "Unknown") || manager.doesEntryContainFieldSet(table)
				|| manager.doesEntryContainFieldSet(attachment, "Yield"));
		// The helper checks a single set name.
		assertTrue(helper.containsFieldSet(table, "Yield"));
		assertFalse(helper.containsFieldSet(table, "Purity") || helper.containsFieldSet(table, "Unknown")
				|| helper.containsFieldSet(attachment, "Yield"));
	}

	@Test
	void findsAndAddsTabs() throws Exception {
		// The notebook's first tab is found under the name "Notebook Tab" rather than created
		// anew.
		Long first = id(manager.getFirstTabOfExperiment());
		assertEquals(first, id(manager.getOrCreateExperimentEntryTab("Notebook Tab")));
		NotebookExperimentTab results = manager.getOrCreateExperimentEntryTab("Results");
		// A second call with the same name returns the existing tab instead of adding another.
		assertEquals(id(results), id(manager.getOrCreateExperimentEntryTab("Results")));
		ExperimentEntry entry = manager.insertNewExperimentEntryOfType(ExperimentTableEntry.class, results, "T", 1, "Sample");

		// The current tab comes from the selected entry, otherwise from the position's tab id,
		// otherwise it is the first tab.
		assertEquals(id(results), id(manager(entry, null).getCurrentExperimentTab()));
		assertEquals(id(results), id(manager(null, new ExperimentEntryPosition(id(results), 2, null, null)).getCurrentExperimentTab()));
		assertEquals(first, id(manager.getCurrentExperimentTab()));
	}
}
