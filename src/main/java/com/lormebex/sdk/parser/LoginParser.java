/*
 * Turns a parsed login or registration answer into LoginInfo by copying four string fields; any
 * field missing from the answer becomes the empty string.
 */
package com.lormebex.sdk.parser;

import com.lormebex.sdk.bean.LoginInfo;
import com.lormebex.sdk.json.JsonParams;

public class LoginParser {
	/** The login of a successful answer (code 100000), else null. */
	public static LoginInfo parse(JsonParams params) {
		if (params == null || params.optInt("code") != 100000) {
			return null;
		}
		LoginInfo info = new LoginInfo();
		info.uid = params.optString("uid");
		info.sessionKey = params.optString("sessionKey");
		info.username = params.optString("username");
		info.password = params.optString("password");
		return info;
	}
}
