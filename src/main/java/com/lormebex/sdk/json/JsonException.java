/*
 * Checked exception that JsonParams.put throws, wrapping the org.json JSONException as its cause.
 */
package com.lormebex.sdk.json;

public class JsonException extends Exception {
	public JsonException(Throwable cause) {
		super(cause);
	}
}
