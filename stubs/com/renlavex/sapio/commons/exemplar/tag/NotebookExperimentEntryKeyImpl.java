/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag;

import com.renlavex.sapio.commons.exemplar.tag.interfaces.NotebookExperimentEntryKey;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.TagValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A key of an option of notebook experiments and entries, with the values it takes.
 */
public class NotebookExperimentEntryKeyImpl extends TagKeyImpl implements NotebookExperimentEntryKey {
	private final List<TagValue> tagValues = new ArrayList<>();

	public NotebookExperimentEntryKeyImpl(Pattern pattern, String[] exampleNames) {
		super(pattern, exampleNames);
	}

	public void addTagValues(List<TagValue> values) {
		tagValues.addAll(values);
	}

	@Override
	public List<TagValue> getTagValues() {
		return new ArrayList<>(tagValues);
	}
}
