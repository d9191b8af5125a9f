/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.servermanager;

import com.renlavex.api.user.User;
import com.renlavex.api.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's users, each with a name and an e-mail address.
 */
public class UserManager {
	private final List<UserInfo> userInfoList = new ArrayList<>();

	public User addUser(String username, String emailAddress) {
		userInfoList.add(new UserInfo(username, emailAddress));
		return new User(username);
	}

	public List<UserInfo> getUserInfoList(User user) {
		return new ArrayList<>(userInfoList);
	}
}
