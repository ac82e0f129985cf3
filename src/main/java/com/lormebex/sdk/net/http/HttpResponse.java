package com.lormebex.sdk.net.http;

public class HttpResponse {
	int status;
	Object result;

	/** The HTTP status; 0 when the request failed. */
	public int getStatus() {
		return status;
	}

	/** The parsed body; null when the request failed or the body is no JSON. */
	public Object getResult() {
		return result;
	}
}
