/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members
 * that the SDK calls.
 */
package com.facebook;

public class AccessToken {
	private static AccessToken current;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public boolean isExpired() {
		return false;
	}
}
