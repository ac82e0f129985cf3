/*
 * Registers a new account from an email and password, then logs in with the same credentials.
 * onActivityCreated fills in the email from the device accounts, asking the user to choose when
 * there are several. submitSignUp checks the input locally, calls /gump/reg.do, and on success
 * saves type 1 credentials and chains into loginWithCredentials. That method notifies
 * GumpSDK.loginListener and finishes the activity. Submits and successes are reported under "sign"
 * and "login" through the PingFragment reporting methods.
 */
package com.lormebex.sdk.login;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.lormebex.sdk.stats.PingFragment;
import com.lormebex.sdk.util.AppUtil;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.List;

/**
 * 注册账号
 */
public class SignFragment extends PingFragment {
	private static final String TAG = "SignFragment";
	private EditText usernameField;
	private EditText passwordField;
	private Button signUpButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(ResourceUtil.getLayout(getActivity(),
				"fragment_signup"), container, false);
		usernameField = (EditText) layout.findViewById(ResourceUtil.getId(
				getActivity(), "username"));
		passwordField = (EditText) layout.findViewById(ResourceUtil.getId(
				getActivity(), "pwd"));
		signUpButton = (Button) layout.findViewById(ResourceUtil.getId(
				getActivity(), "signup"));
		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSignUp();
			}
		});
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The host must be a ContainerActivity, or this cast throws.
		ContainerActivity activity = (ContainerActivity) getActivity();
		activity.setBackButtonVisibility(View.VISIBLE);

		activity.setCloseButtonVisibility(View.INVISIBLE);
		activity.setHeaderTitle(ResourceUtil.getString(activity, "signup"));
		// The fields already exist here because onCreateView runs before onActivityCreated.
		pickAccount();
		reportPageView(getClass().getName());
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * No accounts (or null) leaves the field empty, and a single account is filled in directly.
	 * With several, a list dialog lets the user choose, and it is not dismissed by touches outside
	 * it.
	 */
	private void pickAccount() {
		final List<Account> accounts = AppUtil.getAccounts(getActivity());
		if (accounts == null || accounts.isEmpty()) {
		} else if (accounts.size() == 1) {
			fillAccount(accounts.get(0));
		} else {
			String[] names = new String[accounts.size()];
			for (int i = 0; i < accounts.size(); i++) {
				names[i] = accounts.get(i).name;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes names, which was built in the same order as accounts, so it
					// selects the matching account.
					fillAccount(accounts.get(which));
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private void fillAccount(Account account) {
		usernameField.setText(account.name);
		// Once the email is filled in, focus moves on to the password.
		passwordField.requestFocus();
	}

	private void submitSignUp() {
		final String username = usernameField.getText().toString();
		final String password = passwordField.getText().toString();

		// The checks run in order: a username of at least 4 characters, then a valid email, then a
		// password of 6 to 20 characters. For example, "a@b" fails the first check with
		// illegal_uname_tip, and a 21-character password fails with illegal_pwd_tip.
		if (TextUtils.isEmpty(username) || username.length() < 4) {
			Toast.makeText(getActivity(),
					ResourceUtil.getString(getActivity(), "illegal_uname_tip"),
					Toast.LENGTH_SHORT).show();
		} else if (!AppUtil.isValidEmail(username)) {
			Toast.makeText(getActivity(),
					ResourceUtil.getString(getActivity(), "invalid_email"),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password) || password.length() < 6
				|| password.length() > 20) {
			Toast.makeText(getActivity(),
					ResourceUtil.getString(getActivity(), "illegal_pwd_tip"),
					Toast.LENGTH_SHORT).show();
		} else {
			// Reported only after every local check has passed.
			reportSubmit("sign");
			ApiTask apiTask = new ApiTask(getActivity()) {
				protected HttpResponse request(Void... params) {
					HttpRequest request = HttpRequest.create(getActivity());
					return request.setPath("/gump/reg.do")
							.addParam("deviceId", AppUtil.getDeviceId(getActivity()))
							.addParam("appId", GumpSDK.appId)
							.addParam("appkey", GumpSDK.appKey).addParam("email", username)
							.addParam("passwd", password).execute();
				}

				protected void handleResponse(HttpResponse response) {
					super.onPostExecute(response);
					if (response != null) {
						Log.d(TAG, "response:" + response.getStatus());
						JsonParams jp = (JsonParams) response.getResult();
						if (jp != null) {
							int code = jp.getInt("code");
							// Only code 100000 leads to parsing. Code 100011 shows
							// illegal_user_exist and any other code shows signup_fail. A null
							// response, null JSON or an unparseable success result shows nothing.
							if (code == 100000) {
								LoginInfo lg = LoginParser.parse(jp);
								if (lg != null) {
									/*
									 * 保存账号信息，下次登录自动使用该账号
									 */
									GumpPreference.getInstance(getActivity()).setLoginType(1);
									GumpPreference.getInstance(getActivity()).setUsername(username);
									GumpPreference.getInstance(getActivity()).setPassword(password);
									reportSubmitSuccess("sign");
									// 注册成功，使用当前注册信息登录
									loginWithCredentials(username, password);
								}
							} else if (code == 100011) {
								Toast.makeText(
										getActivity(),
										ResourceUtil.getString(getActivity(),
												"illegal_user_exist"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getActivity(),
										ResourceUtil.getString(getActivity(),
												"signup_fail"),
										Toast.LENGTH_SHORT).show();
							}
						}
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
	}

	/**
	 * Sends the same fields as the registration plus platformId "1". On code 100000 with a
	 * parsable result, it saves the type 1 credentials again, reports the success and notifies the
	 * listener with account type 1 before finishing the activity.
	 */
	private void loginWithCredentials(final String username,
			final String password) {
		reportSubmit("login");
		ApiTask apiTask = new ApiTask(getActivity()) {

			protected HttpResponse request(Void... params) {
				HttpRequest request = HttpRequest.create(getActivity());
				return request.setPath("/gump/login.do")
						.addParam("deviceId", AppUtil.getDeviceId(getActivity()))
						.addParam("appId", GumpSDK.appId)
						.addParam("appkey", GumpSDK.appKey).addParam("email", username)
						.addParam("passwd", password).addParam("platformId", "1").execute();
			}

			protected void handleResponse(HttpResponse response) {
				super.onPostExecute(response);
				if (response != null) {
					Log.d(TAG, "response:" + response.getStatus());
					JsonParams jp = (JsonParams) response.getResult();
					// A response with no JSON result is treated as code 0, so it takes the failure
					// branch.
					int code = jp != null ? jp.getInt("code") : 0;
					if (code == 100000) {
						LoginInfo lg = LoginParser.parse(jp);
						if (lg != null) {
							GumpPreference.getInstance(getActivity()).setLoginType(1);
							GumpPreference.getInstance(getActivity()).setUsername(username);
							GumpPreference.getInstance(getActivity()).setPassword(password);
							reportSubmitSuccess("login");
							if (GumpSDK.loginListener != null) {
								GumpUser user = new GumpUser();
								user.setAccountType(1);
								user.setSessionKey(lg.sessionKey);
								user.setUid(lg.uid);
								GumpSDK.loginListener.onLoginSuccess(user);
							}
							getActivity().finish();
							Toast.makeText(
									getActivity(),
									ResourceUtil.getString(getActivity(),
											"signup_success"),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// On failure the user returns to the previous screen if there is one.
						// Otherwise a LoginFragment, given the username as an argument, replaces
						// the container so the user can log in by hand.
						if (getFragmentManager().getBackStackEntryCount() > 0) {
							getFragmentManager().popBackStack();
						} else {
							LoginFragment fragment = new LoginFragment();
							Bundle bundle = new Bundle();
							bundle.putString("username", username);
							fragment.setArguments(bundle);
							getFragmentManager()
									.beginTransaction()
									.replace(
											ResourceUtil.getId(getActivity(),
													"container"),
											fragment).commit();
						}
					}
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
}
