/*
 * Shows a sign-in choice screen that, given a remembered account type in the "actionType"
 * argument, counts down three seconds and then signs in with that type; the play button skips the
 * wait and the other button opens the account login screen. startLoginByType picks the route:
 * stored account login (1), guest login (4), Facebook token exchange (5), or, for any other value,
 * registering a guest account that then logs in as a guest. The countdown field is shared by the
 * handler, both click listeners, onPause and the Facebook route, and any negative value stops the
 * countdown at its next tick. Each successful login sets GumpSDK.uid, notifies
 * GumpSDK.loginListener if one is set, and finishes the host activity.
 */
package com.lormebex.sdk.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lormebex.sdk.ApiParams;
import com.lormebex.sdk.ApiTask;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginInfo;
import com.lormebex.sdk.json.JsonParams;
import com.lormebex.sdk.net.http.HttpRequest;
import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.parser.LoginParser;
import com.lormebex.sdk.util.AppUtil;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * 快速或一键登录
 * 
 * 
 */
public class SignChoiceFragment extends Fragment {
	private static final String TAG = "SignChoiceFragment";
	private Button gumpLoginButton;
	private Button playButton;

	/**
	 * facebook登录后返回信息1
	 */
	private CallbackManager callbackManager;
	private LoginButton facebookLoginButton;

	/**
	 * 登录类型：1 Gump账号，4 游客快速登录，5 facebook；其他值则生成游客帐号
	 */
	private int actionType;
	/**
	 * Seconds shown before the automatic login. Starting at 3, the ticks show 3, 2 and 1, and the
	 * fourth tick, at 0, starts the login. Any negative value means the countdown was cancelled.
	 */
	private int countdown = 3;
	private TextView nickView;
	private ImageView typeTagView;

	/**
	 * Handles message 0 once per second. Each tick either reschedules itself or ends the loop, so
	 * only one tick is ever pending.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A negative value means a click, onPause or the Facebook route cancelled the
				// countdown. The label returns to the plain play text and no further tick is sent.
				if (countdown < 0) {
					playButton.setText(ResourceUtil.getString(getActivity(),
							"quick_play"));
					break;
				}
				if (countdown == 0) {
					// Reached once. countdown stays 0 and no new message is queued, so the login
					// cannot fire a second time from here.
					startLoginByType(actionType);
				} else {
					playButton.setText(String.format(
							ResourceUtil.getString(getActivity(), "quick_login"),
							countdown));
					countdown--;
					sendEmptyMessageDelayed(0, 1000);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * 第三方登录(facebook)任务
	 */
	private ThirdLoginTask thirdLoginTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate so the SDK has the app id and is initialised before onCreateView
		// registers the login button's callback with callbackManager.
		FacebookSdk.setApplicationId(GumpSDK.facebookAppId);
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fails if the fragment has no arguments. A bundle without the key gives 0, which is
		// handled as the default case: a countdown, then guest registration.
		actionType = getArguments().getInt("actionType");
		// The host must be a ContainerActivity, or this cast throws.
		ContainerActivity activity = (ContainerActivity) getActivity();
		activity.setBackButtonVisibility(View.INVISIBLE);
		activity.setCloseButtonVisibility(View.VISIBLE);
		activity.setHeaderTitle("");
		if (GumpSDK.showLogo) {
			activity.setLogoVisibility(View.VISIBLE);
			activity.setLogoResource(ResourceUtil.getDrawable(activity, "logo"));
		}
		gumpLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(null);
				ft.replace(
						ResourceUtil.getId(getActivity(),
								"container"),
						Fragment.instantiate(getActivity(),
								LoginFragment.class.getName())).commit();
				// Cancels the countdown so the automatic login does not fire while the login
				// screen is shown.
				countdown = -1;
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting this before logging in means a tick still queued only resets the label
				// and does not start a second login.
				countdown = -1;
				startLoginByType(actionType);
			}
		});

		// -1 means no remembered account: no tag, no name and no countdown. Pressing play then
		// goes to guest registration.
		if (actionType != -1) {
			showUserType(actionType);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(ResourceUtil.getLayout(getActivity(),
				"fragment_sign_choice"), container, false);
		gumpLoginButton = (Button) layout.findViewById(ResourceUtil.getId(
				getActivity(), "gump_login"));
		playButton = (Button) layout.findViewById(ResourceUtil.getId(getActivity(),
				"play"));
		nickView = (TextView) layout.findViewById(ResourceUtil.getId(getActivity(),
				"tv_nick"));
		typeTagView = (ImageView) layout.findViewById(ResourceUtil.getId(
				getActivity(), "utype_tag"));
		// facebook
		facebookLoginButton = (LoginButton) layout.findViewById(ResourceUtil
				.getId(getActivity(), "fb_login"));
		// Lets the Facebook login result come back to this fragment's onActivityResult, which
		// passes it on to callbackManager.
		facebookLoginButton.setFragment(this);
		facebookLoginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
						Logger.error(TAG,
								"Facebook login error:" + error.getMessage());

					}

					@Override
					public void onSuccess(LoginResult loginResult) {
						// Skips a new token exchange while one is still running. A finished task
						// is simply replaced.
						if (thirdLoginTask != null
								&& thirdLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
							Logger.debug(TAG, "thirdLogin is running");
						} else {
							thirdLoginTask = new ThirdLoginTask(loginResult
									.getAccessToken().getToken());
							thirdLoginTask.execute();
						}
					}
				});
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen cancels the automatic login. onResume does not restart it, so the
		// player must press play.
		countdown = -1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued tick so the handler does not update views after the fragment is gone.
		countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, the FacebookCallback registered in onCreateView would never
		// receive the sign-in result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Types 1, 4 and 5 show their own tag and the stored username. Any other type shows neither,
	 * but the countdown still starts for every type.
	 */
	private void showUserType(int type) {
		switch (type) {
		case 1:
			typeTagView.setImageResource(ResourceUtil.getDrawable(getActivity(),
					"utype_gump"));
			nickView.setText(GumpPreference.getInstance(getActivity()).getUsername());
			break;
		case 5:
			typeTagView.setImageResource(ResourceUtil.getDrawable(getActivity(),
					"utype_fb"));
			nickView.setText(GumpPreference.getInstance(getActivity()).getUsername());
			break;
		case 4:
			typeTagView.setImageResource(ResourceUtil.getDrawable(getActivity(),
					"utype_quick"));
			nickView.setText(GumpPreference.getInstance(getActivity()).getUsername());
			break;
		default:
			break;
		}
		// The first tick runs at once and shows 3; the login follows about three seconds later.
		countdownHandler.sendEmptyMessage(0);
	}

	private void startLoginByType(int type) {
		switch (type) {
		case 1:
			gumpLogin();
			break;
		case 5:
			// The Facebook route cancels the countdown itself, so a queued tick only resets the
			// label while the token exchange or the sign-in UI is running.
			countdown = -1;
			AccessToken at = AccessToken.getCurrentAccessToken();
			// A cached token that has not expired is exchanged directly. Otherwise clicking the
			// login button starts the Facebook sign-in, and its onSuccess callback starts
			// ThirdLoginTask.
			if (at != null && !at.isExpired()) {
				thirdLoginTask = new ThirdLoginTask(at.getToken());
				thirdLoginTask.execute();
			} else {
				facebookLoginButton.performClick();
			}
			break;
		case 4:
			quickLogin();
			break;
		default:
			quickRegister();
			break;
		}
	}

	/**
	 * Asks the server for a new guest account for this device. On success it saves the account and
	 * moves straight on to quickLogin; on a null response or a parse failure it shows a toast and
	 * stays on the screen.
	 */
	private void quickRegister() {
		final ApiTask apiTask = new ApiTask(getActivity()) {
			protected HttpResponse request(Void... params) {
				HttpRequest request = HttpRequest.create(getActivity());
				return request.setPath("/quick/reg.do")
						.addParam("deviceId", AppUtil.getDeviceId(getActivity()))
						.addParam(ApiParams.Keys.APP_ID, GumpSDK.appId)
						.addParam(ApiParams.Keys.APP_KEY, GumpSDK.appKey).execute();
			}

			protected void handleResponse(HttpResponse response) {
				super.onPostExecute(response);
				if (response == null) {
					Toast.makeText(getActivity(),
							ResourceUtil.getString(getActivity(), "gen_quick_acc_err"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Logger.debug(TAG, "response:" + response.getStatus());
				JsonParams params = (JsonParams) response.getResult();
				LoginInfo lg = LoginParser.parse(params);
				if (lg != null) {
					/*
					 * 保存账号信息，下次登录自动使用该账号
					 */
					GumpPreference.getInstance(getActivity()).setLoginType(4);
					GumpPreference.getInstance(getActivity()).setUsername(lg.username);
					GumpPreference.getInstance(getActivity()).setPassword(lg.password);
					// Updated so that a later press of play logs in as this guest instead of
					// registering another one.
					actionType = 4;

					/*
					 * 显示游客昵称
					 */
					typeTagView.setImageResource(ResourceUtil.getDrawable(getActivity(),
							"utype_quick"));
					nickView.setText(lg.username);
					startLoginByType(actionType);
				} else {
					Toast.makeText(getActivity(),
							ResourceUtil.getString(getActivity(), "gen_quick_acc_err"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				handleResponse(response);
			}

			@Override
			protected HttpResponse doInBackground(Void... params) {
				return request(params);
			}
		};
		apiTask.executeIfNetOk();
	}

	/**
	 * Logs in as a guest with the device id and the stored password. On success it reports account
	 * type 4 and the returned uid and session key to the listener; any failure shows
	 * quick_login_err.
	 */
	private void quickLogin() {
		final ApiTask apiTask = new ApiTask(getActivity()) {
			protected HttpResponse request(Void... params) {
				HttpRequest request = HttpRequest.create(getActivity());
				String pwd = GumpPreference.getInstance(getActivity()).getPassword();
				return request.setPath("/quick/login.do")
						.addParam("deviceId", AppUtil.getDeviceId(getActivity()))
						.addParam(ApiParams.Keys.APP_ID, GumpSDK.appId).addParam("passwd", pwd).execute();
			}

			protected void handleResponse(HttpResponse response) {
				super.onPostExecute(response);
				if (response != null) {
					Logger.debug(TAG, "response:" + response.getStatus());
					JsonParams params = (JsonParams) response.getResult();
					LoginInfo lg = LoginParser.parse(params);
					if (lg != null) {
						GumpSDK.uid = lg.uid;
						if (GumpSDK.loginListener != null) {
							GumpUser user = new GumpUser();
							user.setAccountType(4);
							user.setSessionKey(lg.sessionKey);
							user.setUid(lg.uid);
							GumpSDK.loginListener.onLoginSuccess(user);
						}
						// The response arrives asynchronously, so the fragment may have been
						// detached by then; finishing only happens while an activity is attached.
						if (getActivity() != null) {
							getActivity().finish();
						}
					} else {
						Toast.makeText(
								getActivity(),
								ResourceUtil.getString(getActivity(),
										"quick_login_err"), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(
							getActivity(),
							ResourceUtil.getString(getActivity(), "quick_login_err"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				handleResponse(response);
			}

			@Override
			protected HttpResponse doInBackground(Void... params) {
				return request(params);
			}
		};
		apiTask.executeIfNetOk();
	}

	/**
	 * Logs in with the stored username, sent as "email", and the stored password. Only code 100000
	 * leads to parsing and finishing. Codes 100010 and 100012 show their own messages, any other
	 * code shows login_fail, and a response with no JSON result shows nothing.
	 */
	private void gumpLogin() {
		ApiTask apiTask = new ApiTask(getActivity()) {
			protected HttpResponse request(Void... params) {
				HttpRequest req = HttpRequest.create(getActivity());
				String username = GumpPreference.getInstance(getActivity()).getUsername();
				String pwd = GumpPreference.getInstance(getActivity()).getPassword();
				return req.setPath("/gump/login.do")
						.addParam("deviceId", AppUtil.getDeviceId(getActivity()))
						.addParam(ApiParams.Keys.APP_ID, GumpSDK.appId)
						.addParam(ApiParams.Keys.APP_KEY, GumpSDK.appKey).addParam("email", username)
						.addParam("passwd", pwd).execute();
			}

			protected void handleResponse(HttpResponse response) {
				super.onPostExecute(response);
				if (response != null) {
					Logger.debug(TAG, "response:" + response.getStatus());
					JsonParams jp = (JsonParams) response.getResult();
					if (jp != null) {
						int code = jp.getInt("code");
						if (code == 100000) {
							LoginInfo lg = LoginParser.parse(jp);
							if (lg != null) {
								GumpSDK.uid = lg.uid;
								if (GumpSDK.loginListener != null) {
									GumpUser user = new GumpUser();
									user.setUid(lg.uid);
									user.setSessionKey(lg.sessionKey);
									user.setAccountType(1);
									GumpSDK.loginListener.onLoginSuccess(user);
								}
								getActivity().finish();
							}
						} else if (code == 100010) {
							Toast.makeText(
									getActivity(),
									ResourceUtil.getString(getActivity(),
											"illegal_pwd_invalid"),
									Toast.LENGTH_SHORT).show();
						} else if (code == 100012) {
							Toast.makeText(
									getActivity(),
									ResourceUtil.getString(getActivity(),
											"illegal_user_not_exist"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getActivity(),
									ResourceUtil.getString(getActivity(), "login_fail"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getActivity(),
							ResourceUtil.getString(getActivity(), "login_fail"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				handleResponse(response);
			}

			@Override
			protected HttpResponse doInBackground(Void... params) {
				return request(params);
			}
		};
		apiTask.executeIfNetOk();
	}

	/**
	 * Exchanges a Facebook access token for a session. A progress dialog is shown from
	 * onPreExecute until handleResponse. On success it saves login type 5 and the username, but no
	 * password.
	 */
	class ThirdLoginTask extends AsyncTask<Void, Void, HttpResponse> {
		private String accessToken;
		ProgressDialog progressDialog;

		public ThirdLoginTask(String accessToken) {
			this.accessToken = accessToken;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog
					.show(getActivity(),
							"",
							ResourceUtil.getString(getActivity(), "loading"));
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			return requestLogin(params);
		}

		protected HttpResponse requestLogin(Void... params) {
			HttpRequest request = HttpRequest.create(getActivity());
			return request.setPath("/facebook/loginsdk.do")
					.addParam("deviceId", AppUtil.getDeviceId(getActivity()))
					.addParam("appId", GumpSDK.appId).addParam("appkey", GumpSDK.appKey)
					.addParam("token", this.accessToken).addParam("isAndroid", 1).execute();
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			handleResponse(response);
		}

		protected void handleResponse(HttpResponse response) {
			// The dialog is closed first, so it goes away on success and on failure alike.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (response != null) {
				Logger.debug(TAG, "/facebook/loginsdk.do response:" + response.getStatus());
				JsonParams jp = (JsonParams) response.getResult();
				LoginInfo lg = LoginParser.parse(jp);
				if (lg != null) {

					// Type 5 and the username are what showUserType shows on the next visit.
					GumpPreference.getInstance(getActivity()).setLoginType(5);
					GumpPreference.getInstance(getActivity()).setUsername(lg.username);

					GumpSDK.uid = lg.uid;
					if (GumpSDK.loginListener != null) {
						GumpUser user = new GumpUser();
						user.setAccountType(5);
						user.setSessionKey(lg.sessionKey);
						user.setUid(lg.uid);
						GumpSDK.loginListener.onLoginSuccess(user);
					}
					getActivity().finish();
					return;
				}
			}
			// Reached on a null response or a result that cannot be parsed. Logging out clears the
			// cached token, so the next Facebook attempt in startLoginByType clicks the login
			// button again instead of reusing the rejected token.
			LoginManager.getInstance().logOut();
			super.onPostExecute(response);
		}
	}
}
