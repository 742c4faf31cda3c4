/*
 * Forwards the charge string received in EXTRA_CHARGE to the Ping++ PaymentActivity, then returns
 * that screen's result code and data to whoever started this one and closes.
 */
package com.pelviza.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pingplusplus.android.PaymentActivity;

/**
 * 支付：把订单交给 Ping++ 的支付页面，再把支付结果(pay_result、error_msg、extra_msg)交回调用的界面
 */
public class WXPayEntryActivity extends Activity {
	private static final int REQUEST_CODE_PAYMENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_CHARGE, getIntent().getStringExtra(PaymentActivity.EXTRA_CHARGE));
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code is handled alike, since only one request is made.
		setResult(resultCode, data);
		finish();
	}
}
