/*
 * Hosts each SDK screen inside one activity. The static intent method packs a fragment class name
 * and an argument bundle. onCreate inflates the header layout, wires back to onBackPressed and
 * close to finish, then instantiates that fragment into the container view. Fragments reach the
 * header through the public setters, which use views found in onCreate, so those setters work only
 * after onCreate has run.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.util.ResourceUtil;

/**
 * Hosts the SDK's screens: a header (back, logo, title, close) above the fragment that the
 * intent names.
 */
public class ContainerActivity extends FragmentActivity {
	private static final String EXTRA_FRAGMENT = "fragment";
	private static final String EXTRA_ARGS = "args";
	private View backButton;
	private View closeButton;
	private TextView titleView;
	private ImageView logoView;

	/** The intent that shows the fragment class with its arguments. */
	public static Intent intent(Context context, String fragmentClass, Bundle args) {
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
		intent.putExtra(EXTRA_ARGS, args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(this, "activity_container"));
		// Views are found by name through ResourceUtil, so the layout must define the back, close,
		// title, logo and container ids.
		backButton = findViewById(ResourceUtil.getId(this, "back"));
		closeButton = findViewById(ResourceUtil.getId(this, "close"));
		titleView = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		logoView = (ImageView) findViewById(ResourceUtil.getId(this, "logo"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// On recreation the fragment manager restores the earlier fragment by itself, so adding it
		// again here would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this,
					getIntent().getStringExtra(EXTRA_FRAGMENT),
					getIntent().getBundleExtra(EXTRA_ARGS));
			getSupportFragmentManager().beginTransaction()
					.add(ResourceUtil.getId(this, "container"), fragment).commit();
		}
	}

	public void setTitleVisibility(int visibility) {
		titleView.setVisibility(visibility);
	}

	public void setBackButtonVisibility(int visibility) {
		backButton.setVisibility(visibility);
	}

	public void setCloseButtonVisibility(int visibility) {
		closeButton.setVisibility(visibility);
	}

	public void setHeaderTitle(String title) {
		titleView.setText(title);
	}

	public void setLogoVisibility(int visibility) {
		logoView.setVisibility(visibility);
	}

	public void setLogoResource(int resId) {
		logoView.setImageResource(resId);
	}
}
