/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.util;

import com.renlavex.api.user.User;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The user's side of a plugin call. A list dialog answers with the choices queued as the user's next answer, or null
 * (a cancelled dialog) when none is queued.
 */
public class ClientCallbackOperations {
	private final String clientRootURL;
	private final Deque<List<String>> listDialogAnswers = new ArrayDeque<>();

	public ClientCallbackOperations(String clientRootURL) {
		this.clientRootURL = clientRootURL;
	}

	public void queueListDialogAnswer(String... choices) {
		listDialogAnswers.add(Arrays.asList(choices));
	}

	public List<String> showListDialog(String message, List<String> options, boolean multiSelect, User user) {
		return listDialogAnswers.poll();
	}

	public String getClientRootURL() {
		return clientRootURL;
	}

	public ClientCallbackOperations getClientCallbackRMI() {
		return this;
	}
}
