/*
 * Shows an email-and-password sign-in screen inside a ContainerActivity, checks the input locally,
 * then posts it to the login endpoint on a background ApiTask. On a success code, the credentials
 * and login type are saved in GumpPreference. The parsed uid and session key then go to
 * GumpSDK.loginListener, and the host activity finishes. Other codes show a toast. The sign-up
 * button swaps in SignFragment on the same container, and page views and submit events go out
 * through the inherited PingFragment helpers.
 */
package com.lormebex.sdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.json.JsonParams;
import com.lormebex.sdk.bean.LoginInfo;
import com.lormebex.sdk.net.http.HttpRequest;
import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.parser.LoginParser;
import com.lormebex.sdk.util.AppUtil;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.ApiTask;
import com.lormebex.sdk.stats.PingFragment;

public class LoginFragment extends PingFragment {
	private static final String TAG = "LoginFragment";
	
	/**
	 * Bound in onCreateView and used later by the click listeners and attemptLogin, so they are
	 * null until the view has been created.
	 */
	private Button signUpButton;
	private Button loginButton;
	private EditText usernameField;
	private EditText passwordField;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_login"), container, false);
		signUpButton = (Button) rootView.findViewById(ResourceUtil.getId(getActivity(), "sign_up"));
		loginButton = (Button) rootView.findViewById(ResourceUtil.getId(getActivity(), "login"));
		this.usernameField = (EditText) rootView.findViewById(ResourceUtil.getId(getActivity(), "username"));
		this.passwordField = (EditText) rootView.findViewById(ResourceUtil.getId(getActivity(), "password"));
		// An optional "username" argument prefills the email field; a missing or empty value
		// leaves the field blank.
		Bundle data = getArguments();
		if(data != null){
			String uname = data.getString("username");
			if(!TextUtils.isEmpty(uname)){
				this.usernameField.setText(uname);
			}
		}		
		return rootView;
	}

	/**
	 * The host must be a ContainerActivity or these casts throw ClassCastException; the listeners
	 * are wired here because onCreateView has already bound the buttons.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		((ContainerActivity)getActivity()).setTitleVisibility(View.VISIBLE);
		((ContainerActivity)getActivity()).setBackButtonVisibility(View.INVISIBLE);
		((ContainerActivity)getActivity()).setCloseButtonVisibility(View.INVISIBLE);
		((ContainerActivity)getActivity()).setHeaderTitle(ResourceUtil.getString(getActivity(), "login"));

		signUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				Fragment fragment = new SignFragment();
 		        FragmentTransaction transaction = fm.beginTransaction();
 		        // Naming the back-stack entry "login" lets the back key pop SignFragment and bring
 		        // this screen back.
 		        transaction.addToBackStack("login");
 		        transaction.replace(ResourceUtil.getId(getActivity(),"container"), fragment)
 		        	.commit();
			}
			
		});
		
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
			
		});
		reportPageView(this.getClass().getName()); 
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: a username shorter than 4
	 * characters, then one AppUtil does not accept as an email, then a password outside 6 to 20
	 * characters inclusive. For example "ab" fails the first check, while a valid email with a
	 * 21-character password fails only the last.
	 */
	private void attemptLogin() {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		
		if(TextUtils.isEmpty(username) || username.length() < 4){
			Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!AppUtil.isValidEmail(username)){
			Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20){
			Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Platform id 1 is sent to the server and, on success, stored as the login type.
		login(1,username, password);
	}
	
	
	private void login(final int platformId, final String email, final String password){
		// The submit ping runs on its own thread and is sent before the request starts, whatever
		// the outcome.
		reportSubmit("login");
		new ApiTask<Void>(getActivity()) {
			
			@Override
			protected HttpResponse doInBackground(Void... params) {
				HttpRequest req = HttpRequest.create(getActivity());
				return req.setPath("/gump/login.do")
					.addParam("deviceId", AppUtil.getDeviceId(getActivity()))
					.addParam("appId", GumpSDK.appId)
					.addParam("appkey", GumpSDK.appKey)
					.addParam("email", email)
					.addParam("passwd", password)
					.addParam("platformId", platformId)
					.execute();
			}
			@Override
			protected void onPostExecute(final HttpResponse res) {
				super.onPostExecute(res);	
				// the response body carries the session key, so it is not logged
				Log.d(TAG, "response received");
				// A null result shows nothing; codes 100010 and 100012 get their own toasts, and
				// any code other than those and 100000 falls back to login_fail.
				JsonParams json = (JsonParams) res.getResult();
				if(json != null){
					int code = json.optInt("code");
					if(code == 100000){
						LoginInfo retData = LoginParser.parse(json);
						// If parsing returns null despite the success code, nothing is saved or
						// reported and the screen stays open.
						if(retData != null){
							GumpPreference.getInstance(getActivity()).setLoginType(platformId);
							GumpPreference.getInstance(getActivity()).setUsername(email);//save login user
							GumpPreference.getInstance(getActivity()).setPassword(password);
							
							// Any session held by LoginManager is logged out once the credentials
							// have been saved.
							LoginManager.getInstance().logOut();//logout fb
							
							reportSubmitSuccess("login");
							GumpSDK.uid = retData.uid;
							if(GumpSDK.loginListener != null){
								GumpUser user = new GumpUser();
								user.setUid(retData.uid);
								user.setSessionKey(retData.sessionKey);
								user.setAccountType(1);
								GumpSDK.loginListener.onLoginSuccess(user);
							}
							// Finishing the host activity closes the whole login flow after the
							// listener has been told.
							getActivity().finish();
						}

					}else if(code == 100010){
						Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
					}else if(code == 100012){
						Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "login_fail"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.executeIfNetOk();
	}
	

}
