/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag;

import com.renlavex.sapio.commons.exemplar.tag.interfaces.TagKey;

import java.util.regex.Pattern;

public abstract class TagKeyImpl implements TagKey {
	private final Pattern pattern;
	/**
	 * @param exampleNames names the workflow builder offers; nothing here reads them
	 */
	protected TagKeyImpl(Pattern pattern, String[] exampleNames) {
		this.pattern = pattern;
	}

	@Override
	public boolean matches(String optionName) {
		return optionName != null && pattern.matcher(optionName).matches();
	}
}
