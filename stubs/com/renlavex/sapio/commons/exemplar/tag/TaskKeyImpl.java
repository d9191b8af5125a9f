/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag;

import com.renlavex.sapio.commons.exemplar.tag.interfaces.TaskKey;
import com.renlavex.sapio.commons.exemplar.tag.support.enums.TaskSetType;
import com.renlavex.sapio.commons.exemplar.tag.support.enums.TaskType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A key of a task option, valid for the workflow builder task types registered for it.
 */
public class TaskKeyImpl extends TagKeyImpl implements TaskKey {
	private final Map<TaskSetType, EnumSet<TaskType>> validTaskTypes = new HashMap<>();

	public TaskKeyImpl(Pattern pattern, String[] exampleNames) {
		super(pattern, exampleNames);
	}

	public void addValidWfBldrTaskType(TaskSetType taskSetType, EnumSet<TaskType> taskTypes) {
		validTaskTypes.computeIfAbsent(taskSetType, type -> EnumSet.noneOf(TaskType.class)).addAll(taskTypes);
	}

	@Override
	public boolean isValidWfBldrTaskType(TaskSetType taskSetType, TaskType taskType) {
		return validTaskTypes.getOrDefault(taskSetType, EnumSet.noneOf(TaskType.class)).contains(taskType)
				|| validTaskTypes.getOrDefault(TaskSetType.ALL, EnumSet.noneOf(TaskType.class)).contains(taskType);
	}
}
