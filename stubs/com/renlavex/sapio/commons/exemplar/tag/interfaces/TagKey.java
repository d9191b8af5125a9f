/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag.interfaces;

import java.util.List;

/**
 * A key of a tag: the pattern that option names must match, and example names.
 */
public interface TagKey {
	List<String> getExampleNames();

	boolean matches(String optionName);
}
