/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members
 * that the SDK calls.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	private static String applicationId;

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}

	public static void sdkInitialize(Context context) {
	}
}
