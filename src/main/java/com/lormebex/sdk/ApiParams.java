/*
 * Holds shared string constants in two nested groups: Keys for the app id and key, and ExtraKey
 * for result and payment extras, such as the resultInfo text that ResultFragment shows.
 */
package com.lormebex.sdk;

public class ApiParams {
	public static class Keys {
		public static final String APP_ID = "appId";
		public static final String APP_KEY = "appkey";
	}

	public static class ExtraKey {
		public static final String resultInfo = "resultInfo";
		public static final String orderId = "orderId";
		public static final String resultCode = "resultCode";
		public static final String message = "message";
		public static final String uid = "uid";
		public static final String payId = "payId";
	}
}
