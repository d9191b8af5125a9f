/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag;

import com.renlavex.sapio.commons.exemplar.tag.interfaces.NotebookExperimentEntryKey;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.TaskKey;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.WorkflowKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag as the platform reads it: its names, help, documentation and the option keys it defines.
 */
public abstract class AbstractTag {
	public abstract String getTagName();

	public abstract String getWorkflowBuilderHelpText();

	public abstract String getCategory();

	public abstract List<String> getPluginNames();

	public abstract String getTagDocumentation();

	public List<NotebookExperimentEntryKey> getNotebookExperimentEntryKey() {
		return new ArrayList<>();
	}

	public List<TaskKey> getTaskOptions() {
		return new ArrayList<>();
	}

	public List<WorkflowKey> getWorkflowOptions() {
		return new ArrayList<>();
	}
}
