package com.lormebex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lormebex.sdk.bean.GumpUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: a game's part, under Robolectric as the host. With the stand-in server running
 * (README), run it with: mvn -B test -Dtest=GameExample -Dserver.port=8080
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void playAsGuest() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("server.port", "8080"));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		GumpSDK.appId = "1";
		GumpSDK.appKey = "key";
		GumpSDK.facebookAppId = "fb1";
		GumpSDK.showLogo = true;
		GumpSDK.loginListener = new GumpSDK.LoginListener() {
			public void onLoginSuccess(GumpUser user) {
				System.out.println("signed in: uid " + user.getUid() + ", account type "
						+ user.getAccountType());
			}
		};
		GumpSDK.login(game);

		// the host opens the screen that the game asked for; the player presses play
		Activity screen = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		Host.view(screen, "play").performClick();
		Host.settle();
	}
}
