/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag.support.enums;

public enum TaskSetType {
	ALL, WORKFLOW, PROCESS;
}
