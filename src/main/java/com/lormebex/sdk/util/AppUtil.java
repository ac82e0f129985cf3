/*
 * Thin wrappers over platform lookups: the ANDROID_ID setting, the platform e-mail pattern, and
 * every account AccountManager knows, returned as a fixed-size list.
 */
package com.lormebex.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

import java.util.Arrays;
import java.util.List;

public class AppUtil {
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static boolean isValidEmail(String text) {
		// The matcher throws on null text, so callers must pass a string.
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/** The accounts on the device, offered for sign-up. */
	public static List<Account> getAccounts(Context context) {
		return Arrays.asList(AccountManager.get(context).getAccounts());
	}
}
