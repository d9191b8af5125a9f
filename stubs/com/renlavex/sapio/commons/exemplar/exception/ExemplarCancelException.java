/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.exception;

/**
 * The user cancelled.
 */
public class ExemplarCancelException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExemplarCancelException() {
		super();
	}

	public ExemplarCancelException(String message) {
		super(message);
	}
}
