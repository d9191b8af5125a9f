/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag;

import com.renlavex.sapio.commons.exemplar.tag.interfaces.WorkflowKey;

import java.util.regex.Pattern;

public class WorkflowKeyImpl extends TagKeyImpl implements WorkflowKey {
	public WorkflowKeyImpl(Pattern pattern, String[] exampleNames) {
		super(pattern, exampleNames);
	}
}
