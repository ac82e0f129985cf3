/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members
 * that the SDK calls.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.UUID;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

/**
 * A click stands for a finished Facebook sign-in: it makes a new access token, makes it the
 * current one and hands it to the registered callback.
 */
public class LoginButton extends Button {
	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccessToken token = new AccessToken(FacebookSdk.getApplicationId() + "-"
						+ UUID.randomUUID());
				AccessToken.setCurrentAccessToken(token);
				if (callback != null) {
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	public void setFragment(Fragment fragment) {
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}
}
