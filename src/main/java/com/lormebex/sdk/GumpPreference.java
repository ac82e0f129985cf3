/*
 * Keeps the last signed-in account in the private shared-preferences file gump_sdk. getInstance
 * opens a new wrapper on each call, and each setter commits its single key synchronously, so
 * another instance that reads right afterwards sees the new value.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved account: login type, username and password.
 */
public class GumpPreference {
	private final SharedPreferences prefs;

	private GumpPreference(Context context) {
		prefs = context.getSharedPreferences("gump_sdk", Context.MODE_PRIVATE);
	}

	public static GumpPreference getInstance(Context context) {
		return new GumpPreference(context);
	}

	/** 1 Gump account, 4 guest, 5 facebook; -1 when none is saved */
	public int getLoginType() {
		return prefs.getInt("loginType", -1);
	}

	public void setLoginType(int loginType) {
		prefs.edit().putInt("loginType", loginType).commit();
	}

	public String getUsername() {
		// Returns null when no name has ever been saved.
		return prefs.getString("username", null);
	}

	public void setUsername(String username) {
		prefs.edit().putString("username", username).commit();
	}

	public String getPassword() {
		return prefs.getString("password", null);
	}

	public void setPassword(String password) {
		prefs.edit().putString("password", password).commit();
	}
}
