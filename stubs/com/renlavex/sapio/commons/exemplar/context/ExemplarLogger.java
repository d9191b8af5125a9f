/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.context;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin log of a context; it keeps the errors logged.
 */
public class ExemplarLogger {
	private final List<String> errors = new ArrayList<>();

	public void error(String message, Throwable cause) {
		errors.add(message + ": " + cause);
	}

	public List<String> getErrors() {
		return new ArrayList<>(errors);
	}
}
