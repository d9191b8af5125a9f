/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag.interfaces;

/**
 * A key of a tag: option names match it by its pattern.
 */
public interface TagKey {
	boolean matches(String optionName);
}
