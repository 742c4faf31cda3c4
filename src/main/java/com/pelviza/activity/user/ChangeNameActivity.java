/*
 * Lets the user edit their nickname. The field is filled from the "nickname" intent extra. On
 * confirm, a non-empty trimmed value is stored in StaticData and sent through the config object's
 * nickname request.
 */
package com.pelviza.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.changename_view)
public class ChangeNameActivity extends BaseActivity {
	@ViewById
	EditText name_num;
	@ViewById
	TextView right_title_text;
	@ViewById
	TextView title,title_text;
	
	String nickname = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the field is reset to the intent's value each time the screen
		// returns to the foreground.
		nickname = getIntent().getStringExtra("nickname");
		name_num.setText(nickname);
	}
	
	@AfterViews
	void setRightTitleText() {
		if (right_title_text != null) {
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
		}
	}

	@AfterViews
	void setTitleText() {
		if (title != null) {
			title.setText("昵称修改");
		}
	}

	@Click(R.id.full_check)
	void postNickNameBt() {
		if (Utils.isNotEmpty(name_num)) {
			// This local nickname hides the field. The static copy is updated before the request
			// is sent, whatever the request's outcome.
			String nickname = name_num.getText().toString().trim();
			StaticData.user_nick_name = nickname;
			m_application.getConfig()
					.postChangeEditUserNickName(m_context, mQueue, nickname);
		} else {
			Utils.setToast(m_context, "请输入昵称");
		}
	}

	@Click(R.id.back_iv)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}
}
