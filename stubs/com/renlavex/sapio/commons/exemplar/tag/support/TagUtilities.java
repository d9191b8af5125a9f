/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag.support;

import com.renlavex.sapio.commons.exemplar.tag.interfaces.NotebookExperimentEntryKey;

import java.util.Map;

public class TagUtilities {
	/**
	 * @return the value of the option whose name the key matches, else null
	 */
	public static String getExperimentEntryOptionValue(NotebookExperimentEntryKey key, Map<String, String> options) {
		if (options == null) {
			return null;
		}
		for (Map.Entry<String, String> option : options.entrySet()) {
			if (key.matches(option.getKey())) {
				return option.getValue();
			}
		}
		return null;
	}
}
