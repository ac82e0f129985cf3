/*
 * Stand-in for the game's account and stats servers, which are not rebuilt here: one small
 * server on 127.0.0.1 that keeps accounts in memory. The SDK's fixed hosts reach it through the
 * JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the path alone
 * decides what answers.
 *
 * Start: java stubs/server/gump/GumpServer.java 8080
 */
package gump;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GumpServer implements HttpHandler {
	/** Each stats ping received, as printed. */
	public static final List<String> pings = Collections.synchronizedList(new ArrayList<String>());
	/** username -> {uid, password} */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	/** deviceId or Facebook token -> username */
	private final Map<String, String> linked = new HashMap<String, String>();
	private int nextUid = 1000;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new GumpServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
		form.putAll(parse(read(exchange.getRequestBody())));
		String path = exchange.getRequestURI().getPath();
		String answer;
		if (path.equals("/ping")) {
			String ping = "ping event=" + form.get("event") + " payload=" + form.get("payload")
					+ " device_id=" + form.get("device_id");
			pings.add(ping);
			System.out.println(ping);
			answer = "{\"code\":100000}";
		} else if (path.equals("/gump/reg.do")) {
			String email = form.get("email");
			answer = accounts.containsKey(email) ? code(100011)
					: login(create(email, form.get("passwd")), "");
		} else if (path.equals("/gump/login.do")) {
			answer = check(form.get("email"), form.get("passwd"));
		} else if (path.equals("/quick/reg.do")) {
			String username = "guest" + (nextUid + 1);
			String password = UUID.randomUUID().toString().substring(0, 8);
			linked.put(form.get("deviceId"), create(username, password));
			answer = login(username, password);
		} else if (path.equals("/quick/login.do")) {
			answer = check(linked.get(form.get("deviceId")), form.get("passwd"));
		} else if (path.equals("/facebook/loginsdk.do")) {
			String token = form.get("token");
			if (!linked.containsKey(token)) {
				linked.put(token, create("fb" + (nextUid + 1), UUID.randomUUID().toString()));
			}
			answer = login(linked.get(token), "");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String create(String username, String password) {
		accounts.put(username, new String[] { String.valueOf(++nextUid), password });
		return username;
	}

	/** 100000 for the right password, 100010 for a wrong one, 100012 for an unknown user. */
	private String check(String username, String password) {
		String[] account = accounts.get(username);
		if (account == null) {
			return code(100012);
		}
		return account[1].equals(password) ? login(username, "") : code(100010);
	}

	/** A successful answer; the password goes back only where the client has none. */
	private String login(String username, String password) {
		return "{\"code\":100000,\"uid\":\"" + accounts.get(username)[0] + "\",\"sessionKey\":\""
				+ UUID.randomUUID() + "\",\"username\":\"" + username + "\",\"password\":\""
				+ password + "\"}";
	}

	private static String code(int code) {
		return "{\"code\":" + code + "}";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
					URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return values;
	}
}
