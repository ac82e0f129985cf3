/*
 * Runs one server call on AsyncTask's worker thread behind a loading dialog. executeIfNetOk starts
 * it only when the device is online, and onPreExecute shows the dialog on the main thread. The
 * subclass's doInBackground builds the HttpResponse, and onPostExecute closes the dialog. A
 * subclass that overrides onPostExecute has to call super, or the dialog stays up.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * A request to the server in the background, with a progress dialog while it runs.
 */
public abstract class ApiTask<T> extends AsyncTask<Void, Void, HttpResponse> {
	private final Context context;
	private ProgressDialog progressDialog;

	public ApiTask(Context context) {
		this.context = context;
	}

	/** Runs the task only when the device has a connection. */
	public void executeIfNetOk() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When offline, execute is never called, so no dialog appears and no callback runs; only
		// the error is logged.
		if (info != null && info.isConnected()) {
			execute();
		} else {
			Logger.error("ApiTask", "no network connection");
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "",
				ResourceUtil.getString(context, "loading"));
	}

	@Override
	protected abstract HttpResponse doInBackground(Void... params);

	@Override
	protected void onPostExecute(HttpResponse response) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
