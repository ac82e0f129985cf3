package com.lormebex.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.login.SignChoiceFragment;

/**
 * The game's entry point: settings, the login listener and the start of the sign-in screen.
 */
public class GumpSDK {
	public static String appId;
	public static String appKey;
	public static String facebookAppId;
	public static boolean showLogo;
	public static LoginListener loginListener;
	/** uid of the signed-in account */
	public static String uid;

	public interface LoginListener {
		void onLoginSuccess(GumpUser user);
	}

	/**
	 * Opens the sign-in screen; the saved login type (-1 when none) decides how play signs in.
	 */
	public static void login(Activity activity) {
		Bundle args = new Bundle();
		args.putInt("actionType", GumpPreference.getInstance(activity).getLoginType());
		activity.startActivity(ContainerActivity.intent(activity,
				SignChoiceFragment.class.getName(), args));
	}
}
