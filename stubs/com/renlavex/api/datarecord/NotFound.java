/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datarecord;

public class NotFound extends Exception {
	private static final long serialVersionUID = 1L;
}
