/*
 * Robolectric tests for the first screen GumpSDK.login opens, chosen by the saved login type. A
 * saved account counts down three seconds and then signs in, guest play creates or reuses a guest
 * account, and fb_login signs in through Facebook. The tests advance the main looper's clock by
 * hand to step the countdown, and Host.settle lets the sign-in tasks finish before they check the
 * account in user.
 */
package com.lormebex.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.Host;
import com.lormebex.sdk.bean.GumpUser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The sign-in screen as GumpSDK.login opens it. */
@RunWith(RobolectricTestRunner.class)
public class SignChoiceTest implements GumpSDK.LoginListener {
	private GumpUser user;

	public void onLoginSuccess(GumpUser user) {
		this.user = user;
	}

	/**
	 * Logging out first means no Facebook token is present when a test starts.
	 */
	@Before
	public void signOutOfFacebook() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Moves the main looper's clock one second ahead and runs whatever falls due, which is one
	 * countdown step.
	 */
	private static void waitOneSecond() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void savedAccountCountsDownThenSignsIn() throws Exception {
		String email = Host.register("secret1");
		// Saves type 1 with the registered e-mail and the correct password, which makes the screen
		// count down.
		Host.save(1, email, "secret1");
		ContainerActivity activity = Host.startSignIn(this);
		assertEquals(View.VISIBLE, Host.view(activity, "close").getVisibility());
		assertEquals(View.INVISIBLE, Host.view(activity, "back").getVisibility());
		assertEquals(View.VISIBLE, Host.view(activity, "logo").getVisibility());
		assertEquals(email, Host.text(activity, "tv_nick"));
		assertNotNull(Host.<ImageView>view(activity, "utype_tag").getDrawable());
		// The label steps 3, 2, 1 at one-second intervals; the listener stays unset until the
		// third second passes and the sign-in task finishes.
		assertEquals("Play (3)", Host.text(activity, "play"));
		waitOneSecond();
		assertEquals("Play (2)", Host.text(activity, "play"));
		waitOneSecond();
		assertEquals("Play (1)", Host.text(activity, "play"));
		assertNull(user);
		waitOneSecond();
		Host.settle();
		assertEquals(1, user.getAccountType());
		assertEquals(GumpSDK.uid, user.getUid());
		assertNotNull(user.getSessionKey());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closingTheScreenStopsTheCountdown() throws Exception {
		Host.save(1, "a@example.com", "secret1");
		// Close finishes the activity; the test then takes it through pause, stop and destroy and
		// checks that the pending countdown no longer signs in.
		Host.click(Host.startSignIn(this), "close");
		Host.signIn.pause().stop().destroy();
		waitOneSecond();
		assertNull(user);
	}

	@Test
	public void aButtonStopsTheCountdown() throws Exception {
		Host.save(1, Host.register("secret1"), "secret1");
		ContainerActivity activity = Host.startSignIn(this);
		Button play = Host.view(activity, "play");
		Host.click(activity, "gump_login");
		// Five seconds is past the three-second countdown, so a sign-in would have fired if the
		// click had not stopped it; the label loses its number and the e-mail form's password
		// field is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Play", play.getText().toString());
		assertNull(user);
		assertNotNull(Host.view(activity, "password"));
	}

	@Test
	public void savedAccountErrorsAreShown() throws Exception {
		// A registered address with the wrong password, then an address that was never registered,
		// each saved as type 1, give the two error toasts when play is clicked.
		Host.save(1, Host.register("secret1"), "wrong12");
		Host.click(Host.startSignIn(this), "play");
		assertEquals("Wrong password", Host.toast());
		Host.save(1, "nobody@example.com", "secret1");
		Host.click(Host.startSignIn(this), "play");
		assertEquals("No such user", Host.toast());
		assertNull(user);
	}

	@Test
	public void guestPlayMakesAndSignsInAGuest() throws Exception {
		ContainerActivity activity = Host.startSignIn(this);
		// With no saved account the button reads plain Play, and clicking it creates a guest.
		assertEquals("Play", Host.text(activity, "play"));
		Host.click(activity, "play");
		assertEquals(4, user.getAccountType());
		GumpPreference pref = GumpPreference.getInstance(activity);
		assertEquals(4, pref.getLoginType());
		// The guest's generated name starts with guest, and the same name appears as the nickname.
		assertTrue(pref.getUsername().startsWith("guest"));
		assertEquals(pref.getUsername(), Host.text(activity, "tv_nick"));
		assertTrue(activity.isFinishing());
		// Every log line is checked to hold neither the guest password nor the session key.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg.contains(pref.getPassword()));
			assertFalse(item.msg.contains(user.getSessionKey()));
		}
	}

	@Test
	public void guestErrorsAreShown() throws Exception {
		ContainerActivity activity = Host.startSignIn(this);
		// The server is cut off after the screen opens, so creating the guest fails; the second
		// half saves a guest with a wrong password, so the guest sign-in itself fails.
		Host.offline();
		Host.click(activity, "play");
		assertEquals("Could not make a guest account", Host.toast());
		Host.save(4, "guest1", "wrong12");
		Host.click(Host.startSignIn(this), "play");
		assertEquals("Guest sign-in failed", Host.toast());
		assertNull(user);
	}

	@Test
	public void facebookSignInAndItsSavedToken() throws Exception {
		Host.click(Host.startSignIn(this), "fb_login");
		assertEquals(5, user.getAccountType());
		GumpPreference pref = GumpPreference.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(5, pref.getLoginType());
		// The uid is kept so that the second sign-in, done through play on the saved type-5
		// account, can be checked to reach the same account.
		String uid = user.getUid();
		user = null;
		ContainerActivity activity = Host.startSignIn(this);
		assertEquals(pref.getUsername(), Host.text(activity, "tv_nick"));
		Host.click(activity, "play");
		assertEquals(5, user.getAccountType());
		assertEquals(uid, user.getUid());
	}

	@Test
	public void failedFacebookSignInLogsOut() throws Exception {
		ContainerActivity activity = Host.startSignIn(this);
		// With every request failing, the server side of the Facebook sign-in fails, and the test
		// checks that the Facebook token is cleared as well.
		Host.offline();
		Host.click(activity, "fb_login");
		assertNull(AccessToken.getCurrentAccessToken());
		assertNull(user);
	}
}
