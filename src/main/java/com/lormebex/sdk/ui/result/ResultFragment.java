/*
 * Inflates fragment_result and shows the string stored under ExtraKey.resultInfo in its arguments
 * in the result_info text view.
 */
package com.lormebex.sdk.ui.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormebex.sdk.ApiParams.ExtraKey;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * Shows the result text of a payment.
 */
public class ResultFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment needs an argument bundle: if the bundle is null, getArguments returns null
		// and the setText line throws, while a bundle missing the key only shows empty text.
		View layout = inflater.inflate(ResourceUtil.getLayout(getActivity(),
				"fragment_result"), container, false);
		((TextView) layout.findViewById(ResourceUtil.getId(getActivity(), "result_info")))
				.setText(getArguments().getString(ExtraKey.resultInfo));
		return layout;
	}
}
