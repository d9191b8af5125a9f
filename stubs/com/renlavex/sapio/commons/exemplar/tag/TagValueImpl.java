/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag;

import com.renlavex.sapio.commons.exemplar.tag.interfaces.TagValue;

import java.util.regex.Pattern;

public class TagValueImpl extends TagKeyImpl implements TagValue {
	public TagValueImpl(Pattern pattern, String[] exampleNames) {
		super(pattern, exampleNames);
	}
}
