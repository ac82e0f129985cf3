/*
 * Wraps one org.json object, used both to read answers and to build payloads. put returns this for
 * chaining and turns a JSONException into the checked JsonException. getInt fails unchecked on a
 * missing or non-numeric key, while optInt falls back to 0 and optString to the empty string.
 */
package com.lormebex.sdk.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object: a server's answer, or a payload to send.
 */
public class JsonParams {
	private final JSONObject json;

	public JsonParams() {
		this(new JSONObject());
	}

	public JsonParams(JSONObject json) {
		this.json = json;
	}

	public JsonParams put(String key, Object value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
		return this;
	}

	public int getInt(String key) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int optInt(String key) {
		return json.optInt(key);
	}

	public String optString(String key) {
		return json.optString(key);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
