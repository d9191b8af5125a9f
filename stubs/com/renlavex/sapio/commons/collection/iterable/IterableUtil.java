/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.collection.iterable;

public class IterableUtil {
	public static boolean isBlank(Iterable<?> iterable) {
		return iterable == null || !iterable.iterator().hasNext();
	}
}
