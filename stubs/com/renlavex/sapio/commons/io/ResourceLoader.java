/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.io;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ResourceLoader {
	/**
	 * @return the class-path resource at the path, through the class loader of the given class
	 */
	public static InputStream getResourceStream(Class<?> owner, String path) throws FileNotFoundException {
		InputStream stream = owner.getClassLoader().getResourceAsStream(path);
		if (stream == null) {
			throw new FileNotFoundException(path);
		}
		return stream;
	}
}
