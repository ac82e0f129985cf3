package com.lormebex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import android.widget.EditText;
import android.widget.TextView;

import com.lormebex.sdk.net.http.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import gump.GumpServer;

/**
 * The host's part in the tests: the stand-in server, the game's start and the main looper.
 */
public class Host {
	private static HttpServer server;
	/** The sign-in screen that startSignIn opened last. */
	public static ActivityController<ContainerActivity> signIn;

	/** Starts the stand-in server once and points the SDK's hosts at it. */
	public static HttpServer server() throws Exception {
		if (server == null) {
			server = GumpServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** The game's start: settings, then GumpSDK.login from the game's activity. */
	public static ContainerActivity startSignIn(GumpSDK.LoginListener listener) throws Exception {
		server();
		GumpSDK.appId = "1";
		GumpSDK.appKey = "key";
		GumpSDK.facebookAppId = "fb1";
		GumpSDK.showLogo = true;
		GumpSDK.loginListener = listener;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device1");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GumpSDK.login(game);
		signIn = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		return signIn.get();
	}

	/** Makes the server fail: requests go to a closed port until the next start. */
	public static void offline() {
		System.setProperty("http.proxyPort", "1");
	}

	/** Has the server answer the path with the body, until removed. */
	public static void answer(String path, final String body) throws Exception {
		server().createContext(path, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, body.length());
				exchange.getResponseBody().write(body.getBytes());
				exchange.close();
			}
		});
	}

	/** A new account on the server, as the SDK registers it; returns its e-mail. */
	public static String register(String password) throws Exception {
		String email = "u" + System.nanoTime() + "@example.com";
		server();
		HttpRequest.create(RuntimeEnvironment.getApplication()).setPath("/gump/reg.do")
				.addParam("email", email).addParam("passwd", password).execute();
		return email;
	}

	public static void save(int loginType, String username, String password) {
		GumpPreference pref = GumpPreference.getInstance(RuntimeEnvironment.getApplication());
		pref.setLoginType(loginType);
		pref.setUsername(username);
		pref.setPassword(password);
	}

	/** Waits for the stand-in stats server to receive a ping that holds the text. */
	public static void awaitPing(String text) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			synchronized (GumpServer.pings) {
				for (String ping : GumpServer.pings) {
					if (ping.contains(text)) {
						return;
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no ping " + text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void type(Activity activity, String id, String text) {
		Host.<EditText>view(activity, id).setText(text);
	}

	public static void click(Activity activity, String id) throws Exception {
		view(activity, id).performClick();
		settle();
	}

	public static String text(Activity activity, String id) {
		return Host.<TextView>view(activity, id).getText().toString();
	}

	public static <T extends View> T view(Activity activity, String id) {
		return (T) activity.findViewById(activity.getResources().getIdentifier(id, "id",
				activity.getPackageName()));
	}

	/** Runs the main looper until no AsyncTask is left running. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1500; i++) {
			looper.idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && looper.isIdle()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("tasks still running");
	}
}
