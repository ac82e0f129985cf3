/*
 * Robolectric tests that drive the e-mail sign-in and sign-up screens through Host. Each test
 * opens the choice screen via GumpSDK.login, types into views found by id name and clicks, with
 * each click settling the background tasks. It then checks toasts, the header, the saved
 * preferences and the account stored in user by the listener. Accounts are registered on the test
 * server first so that sign-in has one to match, and addresses built from System.nanoTime keep
 * runs from colliding.
 */
package com.lormebex.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import com.facebook.AccessToken;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.Host;
import com.lormebex.sdk.bean.GumpUser;

import gump.GumpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The e-mail sign-in and sign-up screens and their stats. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest implements GumpSDK.LoginListener {
	/**
	 * Set only by onLoginSuccess, so null means the listener never fired.
	 */
	private GumpUser user;

	public void onLoginSuccess(GumpUser user) {
		this.user = user;
	}

	/**
	 * Starts at the sign-in choice screen and clicks gump_login to reach the e-mail sign-in form.
	 */
	private ContainerActivity openLogin() throws Exception {
		ContainerActivity activity = Host.startSignIn(this);
		Host.click(activity, "gump_login");
		return activity;
	}

	/**
	 * The password comes before the username in the arguments; the sign-in form uses password and
	 * login, the sign-up form pwd and signup.
	 */
	private static void submit(ContainerActivity activity, String password, String username,
			String passwordId, String button) throws Exception {
		Host.type(activity, "username", username);
		Host.type(activity, passwordId, password);
		Host.click(activity, button);
	}

	/**
	 * Adds each name as a com.google device account through the shadow AccountManager, which
	 * AppUtil.getAccounts then returns.
	 */
	private static void addDeviceAccounts(String... names) {
		for (String name : names) {
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
					.addAccount(new Account(name, "com.google"));
		}
	}

	@Test
	public void emailSignInSavesTheAccount() throws Exception {
		String email = Host.register("secret1");
		// A Facebook token is set beforehand so the test can check that an e-mail sign-in clears
		// it.
		AccessToken.setCurrentAccessToken(new AccessToken("t"));
		ContainerActivity activity = openLogin();
		assertEquals("Sign in", Host.text(activity, "title"));
		assertEquals(View.INVISIBLE, Host.view(activity, "back").getVisibility());
		assertEquals(View.INVISIBLE, Host.view(activity, "close").getVisibility());
		submit(activity, "secret1", email, "password", "login");
		// Account type 1 marks an e-mail account, the same value checked as the saved login type
		// below.
		assertEquals(1, user.getAccountType());
		assertEquals(GumpSDK.uid, user.getUid());
		GumpPreference pref = GumpPreference.getInstance(activity);
		assertEquals(1, pref.getLoginType());
		assertEquals(email, pref.getUsername());
		assertEquals("secret1", pref.getPassword());
		assertNull(AccessToken.getCurrentAccessToken());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fieldChecksOnBothScreens() throws Exception {
		ContainerActivity activity = openLogin();
		// Screen 0 is the sign-in form; after its four checks sign_up switches to the sign-up
		// form, and the same checks repeat there.
		for (int screen = 0; screen < 2; screen++) {
			String pwd = screen == 0 ? "password" : "pwd";
			String button = screen == 0 ? "login" : "signup";
			// A three-character name is one short of the four-character minimum, so it fails
			// before the e-mail check; four characters pass that check but are no e-mail address.
			submit(activity, "secret1", "abc", pwd, button);
			assertEquals("The username needs at least 4 characters", Host.toast());
			submit(activity, "secret1", "abcd", pwd, button);
			assertEquals("Enter a valid e-mail address", Host.toast());
			// Five and twenty-one characters fall just below and just above the 6 to 20 range.
			submit(activity, "12345", "a@example.com", pwd, button);
			assertEquals("The password needs 6 to 20 characters", Host.toast());
			submit(activity, "123456789012345678901", "a@example.com", pwd, button);
			assertEquals("The password needs 6 to 20 characters", Host.toast());
			if (screen == 0) {
				Host.click(activity, "sign_up");
			}
		}
		// No input passes the checks, so nothing reaches the server and the listener never fires.
		assertNull(user);
	}

	@Test
	public void signInErrorCodesAreShown() throws Exception {
		ContainerActivity activity = openLogin();
		// The address is registered with another password, giving Wrong password; the next submit
		// uses an address that was never registered.
		submit(activity, "wrong12", Host.register("secret1"), "password", "login");
		assertEquals("Wrong password", Host.toast());
		submit(activity, "secret1", "nobody@example.com", "password", "login");
		assertEquals("No such user", Host.toast());
		assertNull(user);
	}

	@Test
	public void signUpWithTheDevicesAccount() throws Exception {
		String email = "n" + System.nanoTime() + "@example.com";
		// With exactly one device account, its name is filled into the username field with no
		// picker.
		addDeviceAccounts(email);
		ContainerActivity activity = openLogin();
		Host.click(activity, "sign_up");
		assertEquals("Sign up", Host.text(activity, "title"));
		assertEquals(View.VISIBLE, Host.view(activity, "back").getVisibility());
		assertEquals(email, Host.text(activity, "username"));
		Host.type(activity, "pwd", "secret1");
		Host.click(activity, "signup");
		assertEquals("Signed up", Host.toast());
		assertEquals(1, user.getAccountType());
		GumpPreference pref = GumpPreference.getInstance(activity);
		assertEquals(email, pref.getUsername());
		assertEquals("secret1", pref.getPassword());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void severalDeviceAccountsAreOffered() throws Exception {
		addDeviceAccounts("a@example.com", "b@example.com");
		ContainerActivity activity = openLogin();
		Host.click(activity, "sign_up");
		// With two accounts a picker dialog opens; item 1 is the second entry, and its name ends
		// up in the username field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("b@example.com", Host.text(activity, "username"));
	}

	@Test
	public void signUpErrorsAreShown() throws Exception {
		ContainerActivity activity = openLogin();
		Host.click(activity, "sign_up");
		// Registering an address that already exists gives the already-registered message.
		submit(activity, "secret1", Host.register("secret1"), "pwd", "signup");
		assertEquals("That e-mail is already registered", Host.toast());
		// A handler that answers code 1 on reg.do makes the next sign-up fail; removing the
		// handler in finally gives later requests the server's usual answer again.
		Host.answer("/gump/reg.do", "{\"code\":1}");
		try {
			submit(activity, "secret1", "x" + System.nanoTime() + "@example.com", "pwd", "signup");
		} finally {
			Host.server().removeContext("/gump/reg.do");
		}
		assertEquals("Sign-up failed", Host.toast());
		assertNull(user);
	}

	@Test
	public void failedSignInAfterSignUpGoesToSignIn() throws Exception {
		// Called directly because this test opens the sign-up screen without Host.startSignIn,
		// which would otherwise point the proxy at the server.
		Host.server();
		// One pass answers login.do with an error code and the other with a body that is not JSON;
		// in both, the sign-in that follows sign-up fails, and the screen falls back to sign-in
		// with the e-mail kept.
		for (String answer : new String[] {"{\"code\":100012}", "not json"}) {
			// Opens the sign-up fragment directly with null arguments, skipping the choice and
			// sign-in screens.
			ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
					ContainerActivity.intent(RuntimeEnvironment.getApplication(),
							SignFragment.class.getName(), null)).setup().get();
			String email = "n" + System.nanoTime() + "@example.com";
			Host.answer("/gump/login.do", answer);
			try {
				submit(activity, "secret1", email, "pwd", "signup");
			} finally {
				Host.server().removeContext("/gump/login.do");
			}
			assertEquals(email, Host.text(activity, "username"));
			assertEquals("Sign in", Host.text(activity, "title"));
		}
	}

	@Test
	public void screensAndSubmitsArePinged() throws Exception {
		String email = Host.register("secret1");
		// The pings are cleared first so that only pings from this run can match.
		GumpServer.pings.clear();
		ContainerActivity activity = openLogin();
		Host.click(activity, "sign_up");
		Host.click(activity, "back");
		submit(activity, "secret1", email, "password", "login");
		// Each expected ping gives an event, its JSON payload and device1, the ANDROID_ID set by
		// Host.startSignIn; awaitPing polls for about five seconds at most.
		Host.awaitPing("event=page_view payload={\"pageId\":\"com.lormebex.sdk.login.LoginFragment\",\"module\":\"passport\"} device_id=device1");
		Host.awaitPing("event=page_view payload={\"pageId\":\"com.lormebex.sdk.login.SignFragment\",\"module\":\"passport\"} device_id=device1");
		Host.awaitPing("event=submit payload={\"module\":\"login\"} device_id=device1");
		Host.awaitPing("event=submit_success payload={\"module\":\"login\"} device_id=device1");
	}
}
