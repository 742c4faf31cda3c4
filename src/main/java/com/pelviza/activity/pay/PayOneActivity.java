/*
 * Lets the user pick a recharge amount (10, 50, 100 or a typed value), creates an order on the pay
 * host and hands the returned charge to an in-app payment screen. pay_num is the shared state: the
 * preset click handlers set it directly, the text watcher sets it from the custom field, and
 * setOnClickPay opens the channel chooser only when it is at least 1. Choosing alipay, or wx when
 * WeChat is available, calls postCreateOrder. That method posts JSON, keeps a PayFinishBean built
 * from the reply and starts WXPayEntryActivity with request code 100. onActivityResult then opens
 * PayFinishActivity with that bean on success.
 */
package com.pelviza.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.application.MyApplication;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.PayFinishBean;
import com.pelviza.utils.DateUtil;
import com.pelviza.utils.ErrorListenerUtils;
import com.pelviza.utils.SelectPicPopupWindow;
import com.pelviza.utils.SharedUtil;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值考题币
 */
@EActivity(R.layout.payone_view)
public class PayOneActivity extends BaseActivity {
	public static final String TAG = "PayOneActivity";
	@ViewById
	TextView pay_text, user_name, right_title_text, title;
	@ViewById
	LinearLayout main_view;
	@ViewById(R.id.pay_one_bt)
	TextView pay_10;
	@ViewById(R.id.pay_two_bt)
	TextView pay_50;
	@ViewById(R.id.pay_three_bt)
	TextView pay_100;
	@ViewById(R.id.pay_four_bt)
	EditText pay_othernum;
	@ViewById
	TextView title_text;
	// 充值金额
	private int pay_num = 0;
	/**
	 * A new chooser is created on each valid pay click, and itemsOnClick dismisses it before any
	 * order is posted.
	 */
	private PopupWindow menuWindow;
	Dialog dialog;
	/**
	 * Filled from the create-order reply and read in onActivityResult; it stays null if no reply
	 * carried data, and then no finish screen opens.
	 */
	private PayFinishBean pay_bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void initView() {
		// First values come from the cached current user; the refresh started in onResume can
		// later overwrite pay_text through setBean.
		user_name.setText(m_application.getCurrentUser().getRealname());
		pay_text.setText(m_application.getCurrentUser().getSurplusexamcurrency()
				+ "");
		// The phone keypad still offers symbols such as + and *, which the watcher rejects as
		// non-digits.
		pay_othernum.setInputType(InputType.TYPE_CLASS_PHONE);
		// The cursor stays hidden until setPay_other makes the field the active choice.
		pay_othernum.setCursorVisible(false);
		pay_othernum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The field may hold the placeholder "其他金额" or a confirmed value such as "30元"
				// written back by the Done handler. Cutting at 元 and skipping the placeholder
				// leaves only digits to parse, so "30元" gives 30. An emptied field gives 0.
				String[] str = s.toString().split("元");
				String paynum = str[0];
				if (Utils.isNotEmpty(paynum) && !paynum.equals("")
						&& !paynum.equals("其他金额")) {
					Pattern p = Pattern.compile("[0-9]*"); // 正则表达式，只能输入数字
					Matcher m = p.matcher(paynum);
					// 输入内容非数字
					if (m.matches() == false) {
						// Clearing the text runs this watcher again with an empty string, which
						// sets pay_num to 0 as well.
						Utils.setToast(m_context, "只能输入数字");
						pay_othernum.setText("");
						pay_num = 0;
					} else {
						// More than nine digits may not fit an int: no such amount, so it gives 0.
						pay_num = paynum.length() > 9 ? 0 : Integer.parseInt(paynum);
					}
				} else if (!Utils.isNotEmpty(paynum)) {
					// Only an emptied field resets the amount. The placeholder falls through
					// unchanged, so a preset amount, which writes the placeholder back, keeps its
					// value.
					pay_num = 0;
				}
			}
		});
		pay_othernum.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Writing back "num元" fires the watcher again. For example, "30" becomes "30元",
				// which parses back to 30, so pay_num is unchanged. An empty field gets the
				// placeholder and pay_num is already 0.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					/*
					 * 隐藏软键盘
					 */
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String num = pay_othernum.getText().toString().trim();
					pay_othernum.setCursorVisible(false);
					if (Utils.isNotEmpty(num)) {
						pay_othernum.setText(num + "元");
					} else {
						pay_othernum.setText("其他金额");
					}
					// Returning true marks the Done action as handled here.
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Click(R.id.pay_one_bt)
	void setPay_10() {
		// Each preset sets its amount, shows its own button pressed and the others released, then
		// restores the placeholder; the watcher skips the placeholder, so pay_num stays 10.
		pay_num = 10;
		pay_10.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_down));
		pay_50.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_100.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_othernum.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_othernum.setText("其他金额");
	}

	@Click(R.id.pay_two_bt)
	void setPay_50() {
		pay_num = 50;
		pay_10.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_50.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_down));
		pay_100.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_othernum.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_othernum.setText("其他金额");
	}

	@Click(R.id.pay_three_bt)
	void setPay_100() {
		pay_num = 100;
		pay_10.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_50.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_100.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_down));
		pay_othernum.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_othernum.setText("其他金额");
	}

	@Click(R.id.pay_four_bt)
	void setPay_other() {
		// Both the reset here and the watcher's reaction to the cleared text give 0, so an amount
		// must be typed before paying.
		pay_num = 0;
		pay_othernum.setCursorVisible(true);
		pay_10.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_50.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_100.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_up));
		pay_othernum.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pay_bt_down));
		pay_othernum.setText("");
	}

	@Click(R.id.pay_button)
	void setOnClickPay() {
		if (!Utils.isNetworkConnected(m_context)) {
			Utils.setToast(m_context, "未检测到网络");
		} else {
			// Any amount of 1 yuan or more passes: 10, 50, 100, or a typed value such as 30.
			if (pay_num >= 1) {
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(PayOneActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation(main_view,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				Utils.setToast(m_context, "请选择正确的充值金额");
			}
		}

	}

	/**
	 * The two chooser buttons map to the channels "alipay" and "wx". The window is dismissed first
	 * for any button, including unknown ids.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 支付宝
				postCreateOrder(m_context, m_application, mQueue, "alipay");
				break;
			case R.id.btn_pick_photo:
				// 微信支付
				if (isWXAppInstalledAndSupported()) {
					postCreateOrder(m_context, m_application, mQueue, "wx");
				} else {
					Toast.makeText(PayOneActivity.this, "您尚未安装微信客户端，请先安装!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Shows a prompt whose "sure" button opens the linked page with ACTION_VIEW and whose "fan"
	 * button only closes the dialog.
	 */
	protected void dialogWX() {
		dialog = new Dialog(this, R.style.LZDialogStyle);
		dialog.setContentView(R.layout.activity_prompt);
		Button btn = (Button) dialog.findViewById(R.id.sure);
		btn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri
						.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.mm");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				dialog.dismiss();

			}
		});
		Button btn1 = (Button) dialog.findViewById(R.id.fan);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		dialog.show();
	}
	private boolean isWXAppInstalledAndSupported() {
		// The API object is created without an app id and then registered with the stored key; the
		// result is true only when WeChat is installed and supports the API.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(SharedUtil.APP_KEY_WX);
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}
	@AfterViews
	@UiThread
	void setTitleText() {
		if(title!=null){
			title.setText("充值考题币");
		}
	}
	/**
	 * 获取考题币数量
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including after the payment screen closes, so
		// the balance request is sent again each time.
		m_application.getConfig().postPayExamAmount(m_context, mQueue);
	}

	/**
	 * Only result 0 updates the label. Gson reads numbers in a Map<String, Object> as Double, so
	 * currencyCount goes through DoubleToInt.
	 */
	public void setBean(BaseResult bean) {
		int result = bean.getResult();
		if (result == 0) {
			Integer currencyCount = Utils.DoubleToInt(bean.getData()
					.get("currencyCount"));
			pay_text.setText("" + currencyCount);
		}
	}

	@Click(R.id.title_back)
	void Back1(){
		m_application.activity_manager.popOneActivity(activity);
	}

	/**
	 * 创建订单
	 */
	public void postCreateOrder(final Context context,
			final MyApplication application, RequestQueue queue,
			final String paytype) {
		// With pay_num 50 the body carries amount 50, subject "50元" and subbody "50元考题币"; channel
		// is the chosen pay type.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", StaticData.UserId);
		params.put("channel", paytype);
		params.put("amount", pay_num);
		params.put("osType", "android");
		params.put("currency", "cny");
		params.put("subject", pay_num + "元");
		params.put("subbody", pay_num + "元考题币");
		// This is the device's first non-loopback IPv4 address, or an empty string if none is
		// found.
		params.put("clientId", getLocalHostIp());
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
				m_application.getPayHost() + "/tsRecharge/api/pingpp/createOrder",
				new JSONObject(params), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "charge_response -> " + response.toString());
						try {
							Gson gson = new Gson();
							BaseResult bean = gson.fromJson(
									response.toString(), BaseResult.class);
							// The result code goes to ErrorListenerUtils before any data is read.
							ErrorListenerUtils.pushOutOfApp(bean.getResult(),context, application);
							Map<String, Object> m = bean.getData();
							// releaseTime arrives as a Double, is converted to long and formatted
							// by DateUtil for the finish screen.
							if (m != null) {
								pay_bean=new PayFinishBean();
								String orderNo=Utils.getStr(m.get("orderNo"));
								String timeExpire=DateUtil.getDate(context,Utils.DoubleToLong(m.get("releaseTime")));
								String subject=Utils.getStr(m.get("subject"));
								pay_bean.setOrderNo(orderNo);
								pay_bean.setSubject(subject);
								pay_bean.setTimeExpire(timeExpire);
								
							}
							
							// The whole data object is passed to the payment screen as the charge.
							// getJSONObject throws JSONException when data is absent, and that
							// exception is caught, printed and told in a toast.
							JSONObject res = new JSONObject(response.toString())
									.getJSONObject("data");
							Intent intent = new Intent();
							String packageName = getPackageName();
							// The component is built from this app's own package name, so the
							// charge goes to its wxapi.WXPayEntryActivity under the charge extra
							// key.
							ComponentName componentName = new ComponentName(
									packageName, packageName
											+ ".wxapi.WXPayEntryActivity");
							intent.setComponent(componentName);
							intent.putExtra(
									"com.pingplusplus.android.PaymentActivity.CHARGE",
									res.toString());
							// This code must match the 100 checked in onActivityResult.
							final int REQUEST_CODE_PAYMENT = 100;
							startActivityForResult(intent, REQUEST_CODE_PAYMENT);

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.setToast(context, "创建订单失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure creates no bean and starts no payment; it is only
						// logged and shown in a toast.
						Log.e(TAG, error.getMessage(), error);
						Utils.setToast(context, "网络连接失败");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization", "Token" + StaticData.Token);
				return headers;
			}
		};
		// Volley runs the request in the background and delivers both listeners on the main
		// thread, so they may touch views and start activities.
		queue.add(newMissRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 支付页面返回处理，成功时显示本条订单
		 */
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			System.out.println("result:" + result);
			// Success opens the finish screen only if the order reply had data to build pay_bean
			// from.
			if (result.equals("success")) {
				if (pay_bean!=null) {
					Utils.startActivity(m_context, PayFinishActivity_.class,
							"pay_bean", pay_bean);
				}
			} else {
				// On failure the error and extra messages are printed, and the user gets only a
				// generic toast.
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				System.out.println("-------错误信息支付失败-----：" + errorMsg);
				System.out.println("-------支付失败-----：" + extraMsg);
				Utils.setToast(m_context, "支付未完成");
			}
		}
	}

	/**
	 * 获取本地主机ipv4地址
	 * @return
	 */
	public String getLocalHostIp() {
		// Interfaces and their addresses are scanned in enumeration order, and the first match
		// returns at once. A SocketException is logged and yields the empty string.
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress() + "";
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}

	public String getLocalMac() {
		// 获取wifi管理器
		WifiManager wifiMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfor = wifiMng.getConnectionInfo();
		// This returns a labelled sentence rather than the bare MAC, so the result cannot be used
		// directly as an address.
		return "本机的mac地址是：" + wifiInfor.getMacAddress();
	}
}
