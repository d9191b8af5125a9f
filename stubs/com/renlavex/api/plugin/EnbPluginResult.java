/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.plugin;

import com.renlavex.api.eln.experimententry.ExperimentEntry;

import java.util.Arrays;
import java.util.List;

/**
 * What an ELN plugin answers: whether it succeeded and which entries the client must refresh.
 */
public class EnbPluginResult {
	private final boolean successful;
	private final List<ExperimentEntry> entriesToRefresh;

	public EnbPluginResult(boolean successful, ExperimentEntry... entriesToRefresh) {
		this.successful = successful;
		this.entriesToRefresh = Arrays.asList(entriesToRefresh);
	}

	public boolean isSuccessful() {
		return successful;
	}

	public List<ExperimentEntry> getEntriesToRefresh() {
		return entriesToRefresh;
	}
}
