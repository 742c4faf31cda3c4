/*
 * Stand-in for the Ping++ Android SDK's payment screen, which no registry serves; the Ping++
 * payment service behind it is not rebuilt here. It takes the charge under EXTRA_CHARGE and
 * answers RESULT_OK with "pay_result", "error_msg" and "extra_msg": "fail", unpaid, unless a test
 * has called payNext(). Then, as the payment service does, it notifies the app's server that the
 * charge succeeded (POST {type: "charge.succeeded", data: {object: charge}} to its webhook) and
 * answers "success".
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/** The app server's webhook as set up with the payment service; runs and tests proxy this host to the server stand-in. */
	static final String WEBHOOK = "http://pay.example/tsRecharge/api/pingpp/webhook";

	private static boolean payNext;

	/** Only for tests: the next payment goes through. */
	public static void payNext() {
		payNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a prior payNext() every charge is answered fail and unpaid, unlike the Ping++
		// SDK, which opens the charge's payment channel so the user can pay.
		if (!payNext) {
			answer("fail", "channel_returns_fail", "unpaid");
			return;
		}
		payNext = false;
		final String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		new Thread(() -> {
			String error = notifyPaid(charge);
			runOnUiThread(() -> {
				if (error == null) {
					answer("success", "", "");
				} else {
					answer("fail", "notify_failed", error);
				}
			});
		}).start();
	}

	/** Sends the charge-succeeded notice; null when the server took it, else what went wrong. */
	private static String notifyPaid(String charge) {
		try {
			JSONObject event = new JSONObject().put("type", "charge.succeeded")
					.put("data", new JSONObject().put("object", new JSONObject(charge)));
			HttpURLConnection c = (HttpURLConnection) new URL(WEBHOOK).openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(event.toString().getBytes(StandardCharsets.UTF_8));
			}
			int code = c.getResponseCode();
			c.disconnect();
			return code == 200 ? null : "HTTP " + code;
		} catch (IOException | JSONException e) {
			return e.toString();
		}
	}

	private void answer(String result, String errorMsg, String extraMsg) {
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", errorMsg);
		data.putExtra("extra_msg", extraMsg);
		setResult(RESULT_OK, data);
		finish();
	}
}
