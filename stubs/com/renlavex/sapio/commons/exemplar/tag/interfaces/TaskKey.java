/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag.interfaces;

import com.renlavex.sapio.commons.exemplar.tag.support.enums.TaskSetType;
import com.renlavex.sapio.commons.exemplar.tag.support.enums.TaskType;

public interface TaskKey extends TagKey {
	boolean isValidWfBldrTaskType(TaskSetType taskSetType, TaskType taskType);
}
