/*
 * Checks the coin balance, the recharge and spending histories and the recharge screen with its
 * payment. Tests seed records and balances in the server's JSON, log in, then compare what the
 * screens show with values from that JSON and from DateUtil, so the expected dates follow the
 * app's own formatting. Activities built one by one do not pass results to their callers, so
 * payThrough hands each result back by hand. The server's "orders" and "currency" arrays and the
 * student's balance show whether a payment took effect.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelviza.activity.pay.PayFinishActivity_;
import com.pelviza.activity.pay.PayOneActivity_;
import com.pelviza.activity.payManager.PayManagerActivity2_;
import com.pelviza.activity.payManager.PayManagerActivity3_;
import com.pelviza.activity.payManager.PayManagerActivity_;
import com.pelviza.utils.DateUtil;
import com.pingplusplus.android.PaymentActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CoinsTest extends AppRun {
	/**
	 * One fixed timestamp for every seeded record; expected dates are formatted from it with the
	 * same DateUtil method the screens use.
	 */
	private static final long TIME = 1700000000000L;

	/**
	 * Appends one record to the server's "currency" array. The tests below give recharges a
	 * channel and no mode, and spendings a mode and no channel.
	 */
	private void record(int userid, int count, String channel, String mode) {
		JsonObject r = new JsonObject();
		r.addProperty("userid", userid);
		r.addProperty("currencyTime", TIME);
		r.addProperty("currencyCount", count);
		r.addProperty("currencyChannel", channel);
		r.addProperty("currencyMode", mode);
		server.data().getAsJsonArray("currency").add(r);
	}

	private static List<String> row(Activity screen, int i) {
		ListView lv = screen.findViewById(R.id.lv);
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	/** Follows the payment the recharge screen starts and hands each screen's result back to its caller. */
	private static void payThrough(Activity recharge) {
		// The recharge starts two screens in turn; the second is the payment screen, which
		// finishes on its own.
		Activity entry = next();
		Activity payment = next();
		waitFor(payment::isFinishing);
		// The payment's result goes back to the first screen, which then finishes, and that
		// screen's result goes back to the recharge screen.
		shadowOf(entry).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(),
				shadowOf(payment).getResultIntent());
		assertTrue(entry.isFinishing());
		shadowOf(recharge).receiveResult(entry.getIntent(), shadowOf(entry).getResultCode(),
				shadowOf(entry).getResultIntent());
	}

	@Test
	public void balanceThenRechargeAndSpendingHistories() {
		// User 1 has a balance of 95, two recharges (100 and 50) and one spending of 5. User 2's
		// 30 must appear in neither list.
		student().addProperty("surplusexamcurrency", 95);
		record(1, 100, "wx", null);
		record(1, 50, "alipay", null);
		record(1, 5, null, "解锁试题");
		record(2, 30, "wx", null);
		Activity main = login("13800000001", "123456");
		main.findViewById(R.id.wode_button).performClick();
		main.findViewById(R.id.button5).performClick();
		Activity manager = next();
		assertTrue(manager instanceof PayManagerActivity_);
		waitFor(() -> "95".equals(((TextView) manager.findViewById(R.id.num_id)).getText().toString()));

		manager.findViewById(R.id.chongzhi).performClick();
		Activity recharges = next();
		assertTrue(recharges instanceof PayManagerActivity2_);
		waitFor(() -> ((ListView) recharges.findViewById(R.id.lv)).getAdapter() != null);
		assertEquals(2, ((ListView) recharges.findViewById(R.id.lv)).getAdapter().getCount());
		// Each row shows date, channel and amount. Both rows share one time, and the 50 added
		// second comes first.
		assertEquals(Arrays.asList(DateUtil.getDate2(recharges, TIME), "支付宝支付", "+50"), row(recharges, 0));
		assertEquals(Arrays.asList(DateUtil.getDate2(recharges, TIME), "微信支付", "+100"), row(recharges, 1));

		manager.findViewById(R.id.xiaofei).performClick();
		Activity spending = next();
		assertTrue(spending instanceof PayManagerActivity3_);
		waitFor(() -> ((ListView) spending.findViewById(R.id.lv)).getAdapter() != null);
		assertEquals(1, ((ListView) spending.findViewById(R.id.lv)).getAdapter().getCount());
		// The spending row's date has a space on each side, and the amount is shown with a minus.
		assertEquals(Arrays.asList(" " + DateUtil.getDate2(spending, TIME) + " ", "解锁试题", "-5"), row(spending, 0));
	}

	@Test
	public void paidRechargeOpensTheReceiptAndAddsTheCoins() {
		Activity main = login("13800000001", "123456");
		main.findViewById(R.id.wode_button).performClick();
		main.findViewById(R.id.button6).performClick();
		Activity recharge = next();
		assertTrue(recharge instanceof PayOneActivity_);
		// R.id.pay_two_bt is the preset that the receipt below shows as 50 yuan, exchanged for 500
		// coins.
		recharge.findViewById(R.id.pay_two_bt).performClick();
		recharge.findViewById(R.id.pay_button).performClick();
		// The unpaid test below leaves this call out, and its payment ends unfinished.
		PaymentActivity.payNext();
		// The popup's R.id.btn_pick_photo picks the channel that the history later shows as 微信支付.
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		payThrough(recharge);

		Activity receipt = next();
		assertTrue(receipt instanceof PayFinishActivity_);
		JsonObject order = server.data().getAsJsonArray("orders").get(0).getAsJsonObject();
		assertTrue(texts(receipt.getWindow().getDecorView()).containsAll(Arrays.asList(
				"订单号:" + order.get("orderNo").getAsString(),
				"充值时间:" + DateUtil.getDate(receipt, order.get("releaseTime").getAsLong()),
				"金额:50元(兑换为500考题币)", "用户ID:13800000001")));
		// The balance starts at 0, as the unpaid test shows, so 500 means the whole recharge was
		// added once.
		assertEquals(500, student().get("surplusexamcurrency").getAsInt());

		// A new balance screen built directly loads the balance from the server again.
		Activity manager = Robolectric.buildActivity(PayManagerActivity_.class).setup().get();
		waitFor(() -> "500".equals(((TextView) manager.findViewById(R.id.num_id)).getText().toString()));
		manager.findViewById(R.id.chongzhi).performClick();
		Activity recharges = next();
		waitFor(() -> ((ListView) recharges.findViewById(R.id.lv)).getAdapter() != null);
		// subList(1, 3) skips the date and keeps the channel and amount of the newest recharge.
		assertEquals(Arrays.asList("微信支付", "+500"), row(recharges, 0).subList(1, 3));
	}

	@Test
	public void unpaidSaysNotCompletedAndTheBalanceStays() {
		login("13800000001", "123456");
		Activity recharge = Robolectric.buildActivity(PayOneActivity_.class).setup().get();
		// The screen shows the starting balance of 0 once it has loaded.
		waitFor(() -> "0".equals(((TextView) recharge.findViewById(R.id.pay_text)).getText().toString()));
		recharge.findViewById(R.id.pay_one_bt).performClick();
		recharge.findViewById(R.id.pay_button).performClick();
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		payThrough(recharge);

		// Without payNext the result is an unfinished payment: a toast, no receipt screen, one
		// order marked unpaid and no coins or currency record.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		JsonArray orders = server.data().getAsJsonArray("orders");
		assertEquals(1, orders.size());
		assertFalse(orders.get(0).getAsJsonObject().get("paid").getAsBoolean());
		assertEquals(0, student().get("surplusexamcurrency").getAsInt());
		assertEquals(0, server.data().getAsJsonArray("currency").size());
	}

	@Test
	public void typedAmountsRefuseNonDigitsAndZeroAndOrderWhatIsTyped() {
		login("13800000001", "123456");
		Activity recharge = Robolectric.buildActivity(PayOneActivity_.class).setup().get();
		EditText other = recharge.findViewById(R.id.pay_four_bt);
		recharge.findViewById(R.id.pay_one_bt).performClick();
		other.performClick();
		// A non-digit entry is refused with a toast and the field is emptied.
		other.setText("3a");
		assertEquals("只能输入数字", ShadowToast.getTextOfLatestToast());
		assertEquals("", other.getText().toString());
		recharge.findViewById(R.id.pay_button).performClick();
		// Clicking the typed field drops the preset chosen with R.id.pay_one_bt, so with the field
		// empty the pay button refuses.
		assertEquals("请选择正确的充值金额", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the next check sees a new toast, not the one left from before with
		// the same text.
		ShadowToast.reset();
		other.setText("0");
		recharge.findViewById(R.id.pay_button).performClick();
		assertEquals("请选择正确的充值金额", ShadowToast.getTextOfLatestToast());
		// Typed and deleted again, then too large for an amount.
		other.setText("30");
		other.setText("");
		ShadowToast.reset();
		recharge.findViewById(R.id.pay_button).performClick();
		assertEquals("请选择正确的充值金额", ShadowToast.getTextOfLatestToast());
		// Eleven digits, more than the 2147483647 an int holds.
		other.setText("12345678901");
		ShadowToast.reset();
		recharge.findViewById(R.id.pay_button).performClick();
		assertEquals("请选择正确的充值金额", ShadowToast.getTextOfLatestToast());

		other.setText("30");
		// The done action appends 元 to the typed digits; the order then stores 30 as its amount
		// and "30元" as its subject.
		other.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("30元", other.getText().toString());
		recharge.findViewById(R.id.pay_button).performClick();
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		JsonArray orders = server.data().getAsJsonArray("orders");
		// The order is created through a request, so the check waits until it appears in the
		// server's data.
		waitFor(() -> orders.size() == 1);
		assertEquals(30, orders.get(0).getAsJsonObject().get("amount").getAsInt());
		assertEquals("30元", orders.get(0).getAsJsonObject().get("subject").getAsString());
	}
}
