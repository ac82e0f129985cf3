/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members
 * that the SDK calls.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
