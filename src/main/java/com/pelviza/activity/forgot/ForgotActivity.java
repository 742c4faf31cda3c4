/*
 * Drives the first step of password recovery: the user enters an 11-digit phone number, requests
 * an SMS code, then submits the code for verification. Requesting a code starts a Timer whose task
 * posts an empty Message each second to a Handler. The Handler counts mTime up and shows a
 * 60-second countdown on the button before re-enabling it. Submitting posts the phone and code as
 * JSON with Volley; a result of 0 opens ForgotSecondActivity_ carrying both values, while a
 * network error only closes the progress dialog.
 */
package com.pelviza.activity.forgot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.Result;
import com.pelviza.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 找回密码页面
 */
@EActivity(R.layout.getforgot_view)
public class ForgotActivity extends BaseActivity {
	@ViewById
	Button left_title_button;
	@ViewById
	TextView right_title_text;
	@ViewById
	TextView title_text;
	@ViewById
	TextView title;
	@ViewById
	Button yzm_bt;
	@ViewById
	EditText phone_et;
	@ViewById
	EditText yzm_et;
	/**
	 * task and timer are replaced on each code request and are cancelled together when the
	 * countdown ends.
	 */
	private OneTask task;
	private Timer timer;
	// 倒计时 秒
	private int mTime = 0;
	Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 设置标题 */
	@AfterViews
	void setTitleText() {
		if (title != null) {
			title.setText("找回密码");
		}
	}

	@AfterViews
	void setRightTitleText() {
		if (right_title_text != null) {
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("下一步");
		}
	}

	// 返回
	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	// 获取验证码
	@Click(R.id.yzm_bt)
	@UiThread
	void setYAMButtonOnClick() {

		if (Utils.isNotEmpty(phone_et)) {
			String num = phone_et.getText().toString().trim();
			// Only the length is checked, so any 11 characters pass; the countdown starts before
			// the request is queued.
			if (num.length() == 11) {
				setTimer();
				m_application.getConfig().getPasswordResetSmsCode(m_context,
						mQueue, num);
			} else {
				Utils.setToast(m_context, "请输入11位手机号");
			}

		} else {
			Utils.setToast(m_context, "请输入手机号");
		}

	}

	// 设置计时器
	private void setTimer() {
		task = new OneTask();
		timer = new Timer();
		// The first tick comes after 10 ms, then one every 1000 ms. Ticks run on the Timer's own
		// thread, which is why the UI work is handed to handler.
		timer.schedule(task, 10, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from reaching a handler whose views belong to a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
		}
	}

	public class OneTask extends TimerTask {
		@Override
		public void run() {
			handler.sendMessage(new Message());
		}
	}

	// 处理倒计时刷新界面
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Tick by tick: mTime 0 shows 60 and mTime 59 shows 1. The 61st tick, at mTime 60,
			// restores the button and stops the timer.
			if (mTime < 60) {
				yzm_bt.setFocusable(false);
				yzm_bt.setClickable(false);
				// Disabling clicks during the countdown keeps a second tap from starting a second
				// Timer.
				yzm_bt.setText((60 - mTime) + "秒后可重发");
				drawable = getResources().getDrawable(
						R.drawable.login_view_edt_bg_up);
			} else {
				yzm_bt.setFocusable(true);
				yzm_bt.setClickable(true);
				drawable = getResources().getDrawable(
						R.drawable.register_stu_bt_bg_down);
				yzm_bt.setText("获取验证码");
				mTime = -1;// the mTime++ below makes it 0, so the next countdown starts at 60
				task.cancel();
				timer.cancel();
			}
			yzm_bt.setBackgroundDrawable(drawable);
			mTime++;
		};
	};

	// 下一步
	@Click(R.id.right_title_text)
	@UiThread
	void setFinish_OnClick() {
		if (Utils.isNotEmpty(phone_et) && Utils.isNotEmpty(yzm_et)) {
			final String phone = phone_et.getText().toString().trim();
			final String yzm = yzm_et.getText().toString().trim();
			if (Utils.isNotEmpty(yzm) && Utils.isNotEmpty(phone)) {
				// 校验验证码
				postverifyPasswordResetSmsCode(m_context, mQueue, phone, yzm);
			} else {
				Utils.setToast(m_context, "请输入验证码");
			}
		} else {
			Utils.setToast(m_context, "请输入完整信息");
		}

	}

	/**
	 * 用于找回密码时验证验证码
	 * 
	 * @param context
	 * @param queue
	 * @param mobilephone
	 *            手机号码
	 * @param smscode
	 *            验证码
	 */
	public void postverifyPasswordResetSmsCode(final Context context,
			RequestQueue queue, final String mobilephone, final String smscode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobilephone", mobilephone);
		params.put("smscode", smscode);
		// The modal dialog stays up until one of the two callbacks cancels it.
		BaseConfig.showDialogNoDie(context);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, m_application.getHost()
						+ "/login/verifyPasswordResetSmsCode",
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {

						Gson gson = new Gson();
						Result bean = gson.fromJson(response.toString(),
								Result.class);
						BaseConfig.cancelDialog();
						// A result of 0 means the code was accepted; the server's description is
						// shown as a toast either way.
						if (bean.getResult() == 0) {

							Utils.setToast(context, bean.getDescription());
							Intent intent = new Intent(m_context, ForgotSecondActivity_.class);
							// The verified code and phone are passed on because the next screen
							// sends them again with the new password.
							intent.putExtra("yzm", smscode);
							intent.putExtra("phone", mobilephone);
							startActivity(intent);
						} else {
							Utils.setToast(context, bean.getDescription());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						BaseConfig.cancelDialog();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		queue.add(newMissRequest);

	}

}
