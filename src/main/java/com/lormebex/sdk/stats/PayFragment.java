/*
 * Gives payment screens a way to turn a server payment response into an activity result and the
 * next screen, and to send stats pings tagged with the "pay" module. handlePayResult handles a
 * finished payment: it sets the result on the host activity, then either pushes a ResultFragment,
 * shows a success toast or finishes. Each ping method starts a new thread and fires one request.
 */
package com.lormebex.sdk.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormebex.sdk.ApiParams.ExtraKey;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ui.result.ResultFragment;
import com.lormebex.sdk.json.JsonException;
import com.lormebex.sdk.json.JsonParams;
import com.lormebex.sdk.net.http.HttpRequest;
import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.net.http.ResponseParser;
import com.lormebex.sdk.util.AppUtil;
import com.lormebex.sdk.util.ResourceUtil;

public class PayFragment extends Fragment{
	/**
	 * Only resultInfo reaches the ResultFragment; it replaces the "container" view and is added to
	 * the back stack unnamed, so the back key returns to the payment screen.
	 */
	protected void replaceContainer(String uid,String payId,String resultInfo){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.addToBackStack(null);
		ResultFragment fragment = new ResultFragment();
		Bundle args = new Bundle();
		args.putString(ExtraKey.resultInfo, resultInfo);
		fragment.setArguments(args);
		transaction.replace(ResourceUtil.getId(getActivity(),"container"), fragment)
			.commit();
	}
	
	/**
	 * ctx must be an Activity, since it is cast to one. Only code 100000 counts as success; a null
	 * response, a null parsed result or any other code shows pay_error. On success the result is
	 * set to RESULT_OK first. Then a nonempty resultInfo shows the result screen; otherwise
	 * keepOpen true shows a toast and keeps the screen, and false finishes the activity.
	 */
	protected void handlePayResult(Context ctx,HttpResponse res,String payId, boolean keepOpen){
		if(res != null){
			JsonParams jsonRes = (JsonParams)res.getResult();
			if(jsonRes != null){
				int code = jsonRes.optInt("code");
				switch(code){
				case 100000:	//success
					// The order id from the response is what goes out under the uid extra.
					String uid = jsonRes.optString(ExtraKey.orderId);
					String resultInfo = jsonRes.optString(ExtraKey.resultInfo);
					Intent retData = new Intent();
					retData.putExtra(ExtraKey.resultCode, 100000);
					retData.putExtra(ExtraKey.message, jsonRes.optString(ExtraKey.message));
					retData.putExtra(ExtraKey.uid, uid);
					retData.putExtra(ExtraKey.payId, payId);
					((Activity)ctx).setResult(Activity.RESULT_OK, retData);
					if(!TextUtils.isEmpty(resultInfo)){	// replace container
						retData.putExtra(ExtraKey.resultCode, -3);
						replaceContainer(uid,payId,resultInfo);
						
					}else if(keepOpen){
						Toast.makeText(ctx, ResourceUtil.getString(ctx, "pay_success"), Toast.LENGTH_SHORT).show();
					}else{
						((Activity)ctx).finish();
					}
					break;
				default:
					Toast.makeText(ctx, ResourceUtil.getString(ctx, "pay_error"), Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				Toast.makeText(ctx, ResourceUtil.getString(ctx, "pay_error"), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(ctx, ResourceUtil.getString(ctx, "pay_error"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs on a fresh thread so the network call stays off the main thread; the logged status is
	 * the only use made of the response.
	 */
	protected void reportPageView(final String pageId){
		new Thread(){
			public void run() {
				HttpRequest req = HttpRequest.createForHost(getActivity(),"http://stats.example");
				req.setParser(new ResponseParser());
				JsonParams params = new JsonParams();
				try {
					params.put("pageId", pageId);
					params.put("module", "pay");
				} catch (JsonException e) {
					e.printStackTrace();
				}
				HttpResponse res = req
					.setPath("ping?app=sdk&stream=sce")
					.addParam("timestamp", System.currentTimeMillis())
					.addParam("sdk_app_id", GumpSDK.appId)
					.addParam("event", "page_view")
					.addParam("payload", params)
					.addParam("device_id", AppUtil.getDeviceId(PayFragment.this.getActivity()))
					.execute();
				Log.d("basepay", "ping?app=sdk&stream=sce,"+res.getStatus());
			}
		}.start();
	}
	
	
	protected void reportSubmitPay(final String paygateId){
		new Thread(){
			public void run() {
				// The application context is taken once and used for both the request and the
				// device id.
				Context ctx = getActivity().getApplicationContext();
				HttpRequest req = HttpRequest.createForHost(ctx,"http://stats.example");
				req.setParser(new ResponseParser());
				JsonParams params = new JsonParams();
				try {
					params.put("paygateId", paygateId);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				req
					.setPath("ping?app=sdk&stream=sce")
					.addParam("timestamp", System.currentTimeMillis())
					.addParam("sdk_app_id", GumpSDK.appId)
					.addParam("event", "submit_pay")
					.addParam("payload", params)
					.addParam("device_id", AppUtil.getDeviceId(ctx))
					.execute();
			}
		}.start();
	}
	
}
