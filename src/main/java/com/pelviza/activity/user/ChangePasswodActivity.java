/*
 * Lets the user change their password from an old one and a twice-typed new one. All three fields
 * are masked. On confirm every field must be non-empty by Utils.isNotEmpty and the two new entries
 * must match after trimming. Only then are the old and new passwords passed to the config object's
 * update request, and each failed check shows a toast instead.
 */
package com.pelviza.activity.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.changepass_view)
public class ChangePasswodActivity extends BaseActivity {
	@ViewById
	EditText old_pass_num, new_pass_num, new_pass_num2;
	@ViewById
	TextView right_title_text;
	@ViewById
	TextView title,title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void setTitleText() {

		// All three fields use the text password variation so typed characters are masked.
		old_pass_num.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new_pass_num.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new_pass_num2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		if (title != null) {
			title.setText("密码修改");
		}
		if (right_title_text != null) {
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
		}
	}

	@Click(R.id.full_check)
	void setFinish() {
		if (Utils.isNotEmpty(old_pass_num) && Utils.isNotEmpty(new_pass_num)
				&& Utils.isNotEmpty(new_pass_num2)) {
			// Values are trimmed, so leading or trailing spaces are neither compared nor sent.
			String password = old_pass_num.getText().toString().trim();
			String newpassword = new_pass_num.getText().toString().trim();
			String newpassword2 = new_pass_num2.getText().toString().trim();
			// Only the two new entries are compared; the old password is sent as typed, apart from
			// trimming.
			if (!newpassword.equals(newpassword2)) {
				Utils.setToast(m_context, "两次输入的新密码不一致！");
			} else {
				m_application.getConfig().postupdatePassword(m_context, mQueue,
						password, newpassword);
			}
		} else {
			Utils.setToast(m_context, "请输入完整信息");
		}
	}

	@Click(R.id.back_iv)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}
}
