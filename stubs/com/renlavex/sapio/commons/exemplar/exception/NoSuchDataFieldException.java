/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.exception;

public class NoSuchDataFieldException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSuchDataFieldException(String message) {
		super(message);
	}
}
