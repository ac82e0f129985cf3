package com.lormebex.sdk.bean;

/**
 * What a successful login or registration answers.
 */
public class LoginInfo {
	public String uid;
	public String sessionKey;
	public String username;
	public String password;
}
