package com.lormebex.sdk.net.http;

import org.json.JSONException;
import org.json.JSONObject;

import com.lormebex.sdk.json.JsonParams;

/**
 * Reads a response body as a JSON object.
 */
public class ResponseParser {
	/** The body as JsonParams, or null when it is no JSON object. */
	public Object parse(String text) {
		try {
			return new JsonParams(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		}
	}
}
