/*
 * Builds and sends one form-encoded POST. create targets the fixed account host and createForHost
 * any other host. setPath and addParam build up the URL path and the body. execute then opens the
 * connection, writes the body, reads the whole reply and hands it to the parser. The builder calls
 * must come before execute.
 */
package com.lormebex.sdk.net.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.lormebex.sdk.util.Logger;

/**
 * A POST of form parameters to the account server or another host.
 */
public class HttpRequest {
	private static final String ACCOUNT_HOST = "http://account.example";
	private final String host;
	private String path = "";
	private final StringBuilder form = new StringBuilder();
	private ResponseParser parser = new ResponseParser();

	private HttpRequest(String host) {
		this.host = host;
	}

	/** A request to the account server. */
	public static HttpRequest create(Context context) {
		return new HttpRequest(ACCOUNT_HOST);
	}

	public static HttpRequest createForHost(Context context, String host) {
		return new HttpRequest(host);
	}

	public HttpRequest setPath(String path) {
		// A leading slash is added when it is missing, so "gump/reg.do" and "/gump/reg.do" give
		// the same URL; without a setPath call the path stays empty.
		this.path = path.startsWith("/") ? path : "/" + path;
		return this;
	}

	public HttpRequest addParam(String key, Object value) {
		try {
			// The value goes through String.valueOf and UTF-8 URL encoding, but the key is
			// appended as given; every pair after the first gets an & in front, e.g. addParam("a",
			// 1) then addParam("b", "x y") gives a=1&b=x+y.
			form.append(form.length() == 0 ? "" : "&").append(key).append('=')
					.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public HttpRequest setParser(ResponseParser parser) {
		this.parser = parser;
		return this;
	}

	/** Never null: when the request fails, the response has status 0 and no result. */
	public HttpResponse execute() {
		HttpResponse response = new HttpResponse();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			response.status = conn.getResponseCode();
			// For status 400 and above the body comes from the error stream, which may be null;
			// the loop's null check then leaves the body empty, and the parser still runs on "".
			InputStream in = response.status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			response.result = parser.parse(body.toString("UTF-8"));
		} catch (IOException e) {
			Logger.error("HttpRequest", host + path + " failed: " + e);
		}
		return response;
	}
}
