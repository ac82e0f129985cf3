/*
 * Drives a PayFragment subclass through handlePayResult with canned pay-server answers. The
 * fragment is hosted in a ContainerActivity launched from a plain Activity. Each test then checks
 * the activity result, the toast, the text shown and whether the activity finishes. openPayScreen
 * builds a fresh activity for every test, and payWith sends a real request through HttpRequest to
 * whatever answer it registered for /pay.do. The last test checks that reportPageView and
 * reportSubmitPay reach the stats pings with the expected event and payload.
 */
package com.lormebex.sdk.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.Host;
import com.lormebex.sdk.net.http.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pay screen hosted in ContainerActivity handles the pay server's answer. */
@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {
	/** A pay screen as the SDK's callers write one. */
	public static class GamePayFragment extends PayFragment {
	}

	private ContainerActivity activity;
	private GamePayFragment pay;
	/**
	 * Passed as the last argument of handlePayResult; it stays false unless a test sets it before
	 * calling payWith.
	 */
	private boolean keepOpen;

	@Before
	public void openPayScreen() throws Exception {
		Host.server();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		activity = Robolectric.buildActivity(ContainerActivity.class, ContainerActivity.intent(
				game, GamePayFragment.class.getName(), null)).setup().get();
		// The cast relies on the container having added the named fragment as its first fragment.
		pay = (GamePayFragment) activity.getSupportFragmentManager().getFragments().get(0);
	}

	private void payWith(String answer) throws Exception {
		Host.answer("/pay.do", answer);
		try {
			pay.handlePayResult(activity, HttpRequest.createForHost(activity, "http://pay.example")
					.setPath("/pay.do").execute(), "pay1", keepOpen);
		} finally {
			// Removing the path in finally, even when the request throws, lets a later payWith in
			// the same test, as in failuresShowPayError, register /pay.do afresh.
			Host.server().removeContext("/pay.do");
		}
		Host.settle();
	}

	@Test
	public void successReturnsTheResultAndFinishes() throws Exception {
		payWith("{\"code\":100000,\"orderId\":\"o1\",\"message\":\"paid\"}");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(100000, result.getIntExtra("resultCode", 0));
		assertEquals("paid", result.getStringExtra("message"));
		assertEquals("o1", result.getStringExtra("uid"));
		assertEquals("pay1", result.getStringExtra("payId"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keptOpenSuccessIsShownAsSuccess() throws Exception {
		// A success answer with keepOpen set still sets RESULT_OK, but the activity shows a toast
		// instead of finishing.
		keepOpen = true;
		payWith("{\"code\":100000,\"orderId\":\"o1\"}");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Payment done", Host.toast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void resultInfoIsShownInTheContainer() throws Exception {
		// A resultInfo field keeps the activity open even with keepOpen false, and shows the text
		// in the result_info view.
		payWith("{\"code\":100000,\"orderId\":\"o1\",\"resultInfo\":\"100 gems added\"}");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("100 gems added", Host.text(activity, "result_info"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void failuresShowPayError() throws Exception {
		payWith("{\"code\":100001}");
		assertEquals("Payment failed", Host.toast());
		payWith("not json");
		assertEquals("Payment failed", Host.toast());
		// A null response goes down the same failure path as a failure code or an unparsable body.
		pay.handlePayResult(activity, null, "pay1", false);
		assertEquals("Payment failed", Host.toast());
		// This passes whether the failures set RESULT_CANCELED or set no result at all, since that
		// is an Activity's default result code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageViewAndSubmitArePinged() throws Exception {
		pay.reportPageView("shop");
		pay.reportSubmitPay("gate7");
		Host.awaitPing("event=page_view payload={\"pageId\":\"shop\",\"module\":\"pay\"}");
		Host.awaitPing("event=submit_pay payload={\"paygateId\":\"gate7\"}");
	}
}
