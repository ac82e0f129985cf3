/*
 * Sends fire-and-forget stats pings for screens that extend this class, such as LoginFragment.
 * Each call starts a new thread that builds one request to the ping path with a timestamp, the app
 * id, the event name, a JSON payload, the device id and the SDK version. Callers do not wait for
 * the request. LoginFragment sends the page-view event when its screen is set up, the submit event
 * before a login request, and the submit-success event after a parsed successful login.
 */
package com.lormebex.sdk.stats;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.json.JsonException;
import com.lormebex.sdk.json.JsonParams;
import com.lormebex.sdk.net.http.HttpRequest;
import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.net.http.ResponseParser;
import com.lormebex.sdk.util.AppUtil;

public class PingFragment extends Fragment{
	protected void reportPageView(final String pageId){
		new Thread(){
			public void run() {
				HttpRequest req = HttpRequest.createForHost(getActivity(),"http://stats.example");
				req.setParser(new ResponseParser());
				JsonParams params = new JsonParams();
				try {
					params.put("pageId", pageId);
					// Page views are tagged with the "passport" module, while the submit events
					// carry the caller's module name instead.
					params.put("module", "passport");
				} catch (JsonException e) {
					e.printStackTrace();
				}
				HttpResponse res = req
					.setPath("ping?app=sdk&stream=sce")
					.addParam("timestamp", System.currentTimeMillis())
					.addParam("sdk_app_id", GumpSDK.appId)
					.addParam("event", "page_view")
					.addParam("payload", params)
					.addParam("device_id", AppUtil.getDeviceId(PingFragment.this.getActivity()))
					.addParam("sdk_ver", "3.2.0")
					.execute();
				Log.d("basepay", "ping?app=sdk&stream=sce,"+res.getStatus());
			}
		}.start();
	}
	
	protected void reportSubmit(final String module){
		new Thread(){
			public void run() {
				HttpRequest req = HttpRequest.createForHost(getActivity(),"http://stats.example");
				req.setParser(new ResponseParser());
				JsonParams params = new JsonParams();
				try {
					params.put("module", module);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				// The response is not read, so the caller never learns whether the ping went
				// through.
				req
					.setPath("ping?app=sdk&stream=sce")
					.addParam("timestamp", System.currentTimeMillis())
					.addParam("sdk_app_id", GumpSDK.appId)
					.addParam("event", "submit")
					.addParam("payload", params)
					.addParam("device_id", AppUtil.getDeviceId(PingFragment.this.getActivity()))
					.addParam("sdk_ver", "3.2.0")
					.execute();
			}
		}.start();
	}
	
	/**
	 * Same request as reportSubmit but with the submit_success event; LoginFragment sends it only
	 * after a successful login has been parsed.
	 */
	protected void reportSubmitSuccess(final String module){
		new Thread(){
			public void run() {
				HttpRequest req = HttpRequest.createForHost(getActivity(),"http://stats.example");
				req.setParser(new ResponseParser());
				JsonParams params = new JsonParams();
				try {
					params.put("module", module);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				req
					.setPath("ping?app=sdk&stream=sce")
					.addParam("timestamp", System.currentTimeMillis())
					.addParam("sdk_app_id", GumpSDK.appId)
					.addParam("event", "submit_success")
					.addParam("payload", params)
					.addParam("device_id", AppUtil.getDeviceId(PingFragment.this.getActivity()))
					.addParam("sdk_ver", "3.2.0")
					.execute();
			}
		}.start();
	}
	
}
