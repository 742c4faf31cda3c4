/*
 * Handles the second step of password recovery. It takes the phone number and SMS code passed from
 * ForgotActivity, masks both password fields, and on "完成" sends the new password through the
 * config object's postPasswordBySmsCode. Both entries must be filled and must match after trimming
 * before anything is sent.
 */
package com.pelviza.activity.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 找回密码
 */
@EActivity(R.layout.forgot_secondview)
public class ForgotSecondActivity extends BaseActivity {

	@ViewById
	Button left_title_button;
	@ViewById
	TextView right_title_text;
	@ViewById
	TextView title_text;
	@ViewById
	EditText password_et;
	@ViewById
	EditText password_second_et;

	private String yzm;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// If either extra is missing or empty, neither field is set, so a later tap on 完成 passes
		// the password checks but ends at the "验证码错误，请重试" toast.
		if (!Utils.isNotEmpty(intent.getStringExtra("yzm"))
				|| !Utils.isNotEmpty(intent.getStringExtra("phone"))
				) {
			return;
		}
		yzm = intent.getStringExtra("yzm");
		phone = intent.getStringExtra("phone");
	}

	@AfterViews
	void initView() {
		// Combining the text class with the password variation makes the field mask its
		// characters.
		password_et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 设置输入框隐藏格式
		password_second_et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 设置输入框隐藏格式
		
	}
	/** 设置标题 */
	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("找回密码");
		}
	}

	@AfterViews
	void setRightTitleText() {
		if (right_title_text != null) {
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
		}
	}
	// 返回
	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	// 完成
	@Click(R.id.right_title_text)
	@UiThread
	void setFinish_OnClick() {
		if (!Utils.isNotEmpty(password_et) || !Utils.isNotEmpty(password_second_et)) {
			Utils.setToast(m_context, "请输入完整信息");
			return;
		}
		String pass = password_et.getText().toString().trim();
		String pass2 = password_second_et.getText().toString().trim();
		// The comparison is exact after trimming, so "abc " and "abc" count as equal.
		if (!pass.equals(pass2)) {
			Utils.setToast(m_context, "2次密码不一致");
			return;
		}
		// This check fails only when onCreate returned early without setting yzm and phone.
		if (Utils.isNotEmpty(yzm)&&Utils.isNotEmpty(phone)) {
			// 修改密码
			m_application.getConfig().postPasswordBySmsCode(m_context, mQueue, phone, yzm, pass);
		}else {
			Utils.setToast(m_context, "验证码错误，请重试");
		}
		
	}

}
