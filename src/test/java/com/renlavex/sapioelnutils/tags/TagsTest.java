/*
 * Checks two tag classes. Each must produce an HTML documentation page containing its example. Its
 * keys must match their tag names loosely but reject other names, and the process-tracking tag
 * accepts only certain workflow builder task types.
 */
package com.renlavex.sapioelnutils.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.sapio.commons.exemplar.tag.interfaces.NotebookExperimentEntryKey;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.TaskKey;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.WorkflowKey;
import com.renlavex.sapio.commons.exemplar.tag.support.enums.TaskSetType;
import com.renlavex.sapio.commons.exemplar.tag.support.enums.TaskType;
import com.renlavex.sapioelnutils.tags.elntemplate.HideDefaultELNFeatureTag;
import com.renlavex.sapioelnutils.tags.processtracking.ResetSamplesOnCancelTag;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TagsTest {
	@Test
	void hideDefaultELNFeatureTagHasItsPageAndItsOptionKeyWithTheListValue() {
		HideDefaultELNFeatureTag tag = new HideDefaultELNFeatureTag();
		String page = tag.getTagDocumentation();
		assertTrue(page.startsWith("<html>") && page.contains("Hide Default ELN Features = Sample Importer, DataRecord Importer"), page);

		NotebookExperimentEntryKey key = tag.getNotebookExperimentEntryKey().get(0);
		// Matching ignores case and extra spaces, inside the name and around it, and accepts both
		// "Feature" and "Features". A name without "Default" is rejected.
		for (String name : Arrays.asList("HIDE DEFAULT ELN FEATURE", "hide default eln features", "  Hide  Default ELN Feature ")) {
			assertTrue(key.matches(name), name);
		}
		assertFalse(key.matches("Hide ELN Feature"));
		// The key offers the values of COMMA_SEPARATED_BLACK_LIST, in the same order.
		assertEquals(Arrays.asList(HideDefaultELNFeatureTag.COMMA_SEPARATED_BLACK_LIST), key.getTagValues());
	}

	@Test
	void resetSamplesOnCancelTagHasItsPageAndItsTaskAndWorkflowKeys() {
		ResetSamplesOnCancelTag tag = new ResetSamplesOnCancelTag();
		String page = tag.getTagDocumentation();
		assertTrue(page.startsWith("<html>") && page.contains("POINT OF NO RETURN SUBMIT"), page);

		TaskKey taskKey = tag.getTaskOptions().get(0);
		// Both full names match, but the shared prefix alone does not.
		assertTrue(taskKey.matches("POINT OF NO RETURN ENTRY"));
		assertTrue(taskKey.matches("POINT OF NO RETURN SUBMIT"));
		assertFalse(taskKey.matches("POINT OF NO RETURN"));
		// Workflow actions and process plugins are allowed task types, while a workflow form is
		// not.
		assertTrue(taskKey.isValidWfBldrTaskType(TaskSetType.WORKFLOW, TaskType.ACTION));
		assertTrue(taskKey.isValidWfBldrTaskType(TaskSetType.PROCESS, TaskType.PLUGIN));
		assertFalse(taskKey.isValidWfBldrTaskType(TaskSetType.WORKFLOW, TaskType.FORM));

		WorkflowKey workflowKey = tag.getWorkflowOptions().get(0);
		// The name matches with or without the "AUTO" prefix, but a shortened name does not.
		assertTrue(workflowKey.matches("RESET SAMPLES ON CANCEL"));
		assertTrue(workflowKey.matches("AUTO RESET SAMPLES ON CANCEL"));
		assertFalse(workflowKey.matches("RESET SAMPLES"));
	}
}
