/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.servermanager;

import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts messages into an in-memory inbox per user.
 */
public class SessionManager {
	private final Map<String, List<String>> inboxes = new HashMap<>();

	public void sendUserMessage(String message, List<String> usernames, User sender) {
		for (String username : usernames) {
			inboxes.computeIfAbsent(username, name -> new ArrayList<>()).add(message);
		}
	}

	public List<String> getUserMessages(String username) {
		return new ArrayList<>(inboxes.getOrDefault(username, new ArrayList<>()));
	}
}
