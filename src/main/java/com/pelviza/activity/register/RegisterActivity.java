/*
 * Entry screen for registration that sends the user to either the student or the teacher sign-up
 * screen. Its left title button pops it from the app's activity stack. Each time it resumes, it
 * clears StaticData.sch_bean.
 */
package com.pelviza.activity.register;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 注册页面
 */
@EActivity(R.layout.register_view)
public class RegisterActivity extends BaseActivity {
	// 标题组件
	@ViewById
	TextView title_text, right_title_text;
	@ViewById
	Button left_title_button, register_button_teh, register_button_stu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including a return from a sign-up screen, so each visit here
		// starts with sch_bean null.
		StaticData.sch_bean = null;// 注册初始化
	}

	/**
	 * 设置标题内容
	 */
	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("注册");
		}
	}

	@Click(R.id.register_button_stu)
	void Stu_OnClick() {
		Utils.startActivity(m_context, StuRigisterActivity_.class);
	}

	@Click(R.id.register_button_teh)
	void Teh_OnClick() {
		Utils.startActivity(m_context, TeacherRigisterActivity_.class);
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

}
