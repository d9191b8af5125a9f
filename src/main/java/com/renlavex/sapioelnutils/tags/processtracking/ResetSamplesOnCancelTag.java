/*
 * Declares a process tracking tag built from a workflow option, "RESET SAMPLES ON CANCEL", and a
 * task option, "POINT OF NO RETURN ENTRY" or "SUBMIT". The help text says that when a workflow is
 * canceled without a passed point of no return, its samples and their processes are reset.
 * getTaskOptions and getWorkflowOptions expose the two keys, and a static block limits which task
 * types may carry the task key.
 */
package com.renlavex.sapioelnutils.tags.processtracking;

import com.renlavex.sapio.commons.exemplar.tag.AbstractTag;
import com.renlavex.sapio.commons.exemplar.tag.TaskKeyImpl;
import com.renlavex.sapio.commons.exemplar.tag.WorkflowKeyImpl;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.TaskKey;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.WorkflowKey;
import com.renlavex.sapio.commons.exemplar.tag.support.enums.TaskSetType;
import com.renlavex.sapio.commons.exemplar.tag.support.enums.TaskType;
import com.renlavex.sapio.commons.io.ResourceLoader;
import com.renlavex.sapio.commons.io.file.FileUtil;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

public class ResetSamplesOnCancelTag extends AbstractTag {

    @Override
    public String getTagName() {
	return "Reset Samples On Cancel";
    }

    @Override
    public String getWorkflowBuilderHelpText() {
	return "This tag activates these actions: "
		+ "1. If a workflow is canceled it checks to see that the \\\"POINT OF NO RETURN\\\" task option with value \\\"PASSED\\\" is found in the list of active tasks "
		+ "2.  If it was not found or it does not have value PASSED, the tag runs and " + "a. Gathers all the samples in the canceled workflow. "
		+ "b. Get the sample and reset it's status and the status of it's assigned processes back to before the workflow canceled was ran.";
    }

    @Override
    public String getCategory() {
	return "Process Tracking";
    }

    @Override
    public List<String> getPluginNames() {
	// An empty list, so no plugin is tied to this tag.
	return Arrays.asList();
    }

    @Override
    public String getTagDocumentation() {
	try {
	    // Any exception while loading or reading the HTML falls back to the placeholder below.
	    return FileUtil.extractTextFromInputStream(ResourceLoader.getResourceStream(getClass(),
		    "com/renlavex/tags/processtracking/doc/ResetSamplesOnCancelTag.html"));
	} catch (Exception e) {
	    return "<b>NOT IMPLEMENTED</b>";
	}
    }

    @Override
    public List<TaskKey> getTaskOptions() {
	return Arrays.asList(POINT_OF_NO_RETURN);
    }

    @Override
    public List<WorkflowKey> getWorkflowOptions() {
	return Arrays.asList(RESET_SAMPLES_ON_CANCEL);
    }

    /**
     * This pattern has no case-insensitive flag and requires ENTRY or SUBMIT after the words, so
     * "POINT OF NO RETURN" alone does not match.
     */
    public static final TaskKeyImpl POINT_OF_NO_RETURN = new TaskKeyImpl(
	    java.util.regex.Pattern.compile("\\s*POINT\\s+OF\\s+NO\\s+RETURN\\s+(ENTRY|SUBMIT)\\s*"),
	    new String[] { "POINT OF NO RETURN ENTRY", "POINT OF NO RETURN SUBMIT" });

    /**
     * The surrounding ".*" lets the phrase sit inside longer text, such as "AUTO RESET SAMPLES ON
     * CANCEL". Without DOTALL, those wildcards cannot cross line breaks.
     */
    public static final WorkflowKeyImpl RESET_SAMPLES_ON_CANCEL = new WorkflowKeyImpl(
	    java.util.regex.Pattern.compile(".*RESET\\s+SAMPLES\\s+ON\\s+CANCEL.*"), new String[] { "RESET SAMPLES ON CANCEL" });

    static {
	// This runs after POINT_OF_NO_RETURN is built and allows the task key only on action and
	// plugin tasks, for every task set type.
	POINT_OF_NO_RETURN.addValidWfBldrTaskType(TaskSetType.ALL, EnumSet.of(TaskType.ACTION, TaskType.PLUGIN));
    }
}
