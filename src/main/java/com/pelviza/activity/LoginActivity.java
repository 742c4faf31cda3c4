/*
 * Runs a login screen. Each time it resumes, it fills the username field with the name stored in
 * the private "user" preferences. Touching a field swaps the left icons of both fields. Clicks are
 * routed from one handler: login sends the trimmed credentials on through the application config,
 * and the other buttons and the text view open other screens. initView runs in onCreate right
 * after setContentView, so the views exist before onResume reads username_edt.
 */
package com.pelviza.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.forgot.ForgotActivity_;
import com.pelviza.activity.register.RegisterActivity_;
import com.pelviza.utils.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Alias for this activity, passed to Utils.startActivity when opening other screens.
	 */
	Context context = this;

	private EditText username_edt, password_edt;
	private Button password_bt, register_bt, login_bt;
	private TextView textView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);

		initView();
	}

	/**
	 * Runs on every return to this screen, not just the first, so a name saved elsewhere appears
	 * here too.
	 */
	protected void onResume() {
		super.onResume();

		// 读取保存的用户名
		SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String username = Utils.getStr(sharedPreferences.getString("username", ""));
		// An empty stored name leaves the field as it is rather than clearing what is already
		// typed.
		if (Utils.isNotEmpty(username)) {
			username_edt.setText(username);
		}
	}

	private void initView() {
		textView1 = (TextView) findViewById(R.id.textView1);

		username_edt = (EditText) findViewById(R.id.username_edt);
		password_edt = (EditText) findViewById(R.id.password_edt);

		register_bt = (Button) findViewById(R.id.register_bt);
		password_bt = (Button) findViewById(R.id.password_bt);
		login_bt = (Button) findViewById(R.id.login_bt);
		// Draws the text of the register and forgot-password buttons underlined.
		register_bt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		password_bt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		register_bt.setOnClickListener(this);
		password_bt.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		textView1.setOnClickListener(this);

		/** 密码不可见 */
		password_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Touching the username field always highlights its icon, while the password icon stays
		// highlighted only if Utils.isNotEmpty accepts that field.
		username_edt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getDrawLeftPic(username_edt, 0, true);
				getDrawLeftPic(password_edt, 1, false);
				// Returning false leaves the touch unconsumed, so the EditText still takes focus
				// and places the cursor.
				return false;
			}
		});

		// Mirror of the listener above, with the roles of the two fields swapped.
		password_edt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getDrawLeftPic(username_edt, 0, false);
				getDrawLeftPic(password_edt, 1, true);
				return false;
			}
		});
	}

	/**
	 * Sets the left icon of a field: icon 0 is the username icon, icon 1 the password icon, and any
	 * other value leaves the field unchanged. With highlight true the highlighted icon is always used;
	 * otherwise it is highlighted only when Utils.isNotEmpty accepts the field.
	 */
	private void getDrawLeftPic(EditText edt, int icon, boolean highlight) {
		Drawable img_on = null;
		Resources res = getResources();
		switch (icon) {
			case 0:
				if (highlight) {
					img_on = res.getDrawable(R.drawable.yonghuming);
				} else {
					if (Utils.isNotEmpty(edt)) {
						img_on = res.getDrawable(R.drawable.yonghuming);
					} else {
						img_on = res.getDrawable(R.drawable.yonghuminghui);
					}
				}
				break;
			case 1:
				if (highlight) {
					img_on = res.getDrawable(R.drawable.mimalan);
				} else {
					if (Utils.isNotEmpty(edt)) {
						img_on = res.getDrawable(R.drawable.mimalan);
					} else {
						img_on = res.getDrawable(R.drawable.mima);
					}
				}
				break;

			default:
				break;
		}

		// setCompoundDrawables draws a drawable only within its bounds, so they are set to its
		// minimum size first; an unknown icon leaves img_on null and the field is untouched.
		if (img_on != null) {
			img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
			edt.setCompoundDrawables(img_on, null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textView1:
				Utils.startActivity(context, UserMainActivity_.class);
				break;
			case R.id.login_bt:
				String username = username_edt.getText().toString().trim();
				String password = password_edt.getText().toString().trim();

				// The check uses the fields themselves, while the values sent are the trimmed
				// strings read just above.
				if (Utils.isNotEmpty(username_edt) && Utils.isNotEmpty(password_edt)) {
					m_application.getConfig().postAuthorize(m_context, mQueue, username, password, false);
				} else
					Utils.setToast(m_context, "请输入完整信息");
				break;
			case R.id.register_bt:
				Utils.startActivity(context, RegisterActivity_.class);
				break;
			case R.id.password_bt:
				Utils.startActivity(context, ForgotActivity_.class);
				break;
			default:
				break;
		}
	}

}
