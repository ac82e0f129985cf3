/*
 * Plain holder for the account handed to GumpSDK.LoginListener: the uid, the session key and the
 * account type, each read and written through its own accessor with no checks.
 */
package com.lormebex.sdk.bean;

/**
 * The signed-in account handed to the game.
 */
public class GumpUser {
	private String uid;
	private String sessionKey;
	/** 1 Gump account, 4 guest, 5 facebook */
	private int accountType;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
}
