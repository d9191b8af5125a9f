/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.user;

public class UserInfo {
	private final String username;
	private final String emailAddress;

	public UserInfo(String username, String emailAddress) {
		this.username = username;
		this.emailAddress = emailAddress;
	}

	public String getUsername() {
		return username;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
}
