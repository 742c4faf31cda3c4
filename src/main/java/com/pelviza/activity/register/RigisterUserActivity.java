/*
 * Registration form wired by hand instead of through annotations. onCreate sets the layout, looks
 * up the views, fills the title bar and registers this activity as the click listener for all five
 * clickable views. Tapping the code button with an 11-character phone entry sends the code request
 * and starts a one-second timer. Each tick posts to handler, which counts down on the button and
 * re-enables it after 60 ticks. The finish text checks the phone, code and both password fields,
 * requires the passwords to match, and then posts the registration with the role picked by the
 * radio buttons.
 */
package com.pelviza.activity.register;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.LoginActivity;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener, so one onClick switch on the view id handles every tap.
 */
public class RigisterUserActivity extends BaseActivity implements
		OnClickListener {
	// 标题组件
	TextView title_text, right_title_text;
	// 获取验证码组件
	Button yzm_bt;
	// 邀请码 验证码 手机 密码 重复密码
	EditText code_et, phone_et, yzm_et, password_et, password_second_et;
	/**
	 * The radio buttons only change rolekey and send nothing themselves.
	 */
	RadioButton radiostu, radiotch;
	private OneTask task;
	private Timer timer;
	/**
	 * Counts ticks since the countdown began. The button shows 60 minus this value.
	 */
	private int mTime = 0;

	Drawable drawable;
	/**
	 * Starts as teacher, so submitting without tapping either radio button registers with the
	 * teacher role.
	 */
	private String rolekey = "teacher";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, because every findViewById there reads it.
		// setListener comes last because it dereferences the fields that initView fills.
		setContentView(R.layout.stu_register_view);
		initView();
		setTitleText();
		setRightTitleText();
		setListener();
	}

	private void setListener() {
		title_text.setOnClickListener(this);
		yzm_bt.setOnClickListener(this);
		right_title_text.setOnClickListener(this);
		radiotch.setOnClickListener(this);
		radiostu.setOnClickListener(this);
	}

	protected void initView() {// 初始化
		title_text = (TextView) findViewById(R.id.title_text);
		right_title_text = (TextView) findViewById(R.id.right_title_text);
		yzm_bt = (Button) findViewById(R.id.yzm_bt);
		code_et = (EditText) findViewById(R.id.code_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		yzm_et = (EditText) findViewById(R.id.yzm_et);
		password_et = (EditText) findViewById(R.id.password_et);
		password_second_et = (EditText) findViewById(R.id.password_second_et);

		radiotch = (RadioButton) findViewById(R.id.radiotch);
		radiostu = (RadioButton) findViewById(R.id.radiostu);

		// 隐藏密码显示
		password_et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// 隐藏密码
		password_second_et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * 设置标题内容
	 */
	protected void setTitleText() {
		if (title_text != null) {
			title_text.setText("注册");
		}
	}

	/**
	 * 设置右标题内容
	 */
	void setRightTitleText() {
		if (right_title_text != null) {
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
			right_title_text.setTextSize(18);
		}
	}

	/**
	 * 定时器
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The first tick arrives 10 ms after scheduling with mTime at 0, so the button reads
			// 60. After 60 ticks mTime equals 60 and the else branch restores the button.
			if (mTime < 60) {// 显示倒计时
				yzm_bt.setFocusable(false);// 设置为不可获取焦点
				yzm_bt.setClickable(false);// 设置为不可点击
				yzm_bt.setText((60 - mTime) + "秒后可重发");
				drawable = getResources()
						.getDrawable(R.drawable.login_view_edt_bg_up);
			} else {
				yzm_bt.setFocusable(true);// 设置为可获取焦点
				yzm_bt.setClickable(true);// 设置为可点击
				drawable = getResources().getDrawable(
						R.drawable.register_stu_bt_bg_down);
				yzm_bt.setText("获取验证码");
				mTime = -1;// the mTime++ below makes it 0, so the next countdown starts at 60
				// Cancelling both the task and the timer stops further ticks, and the next valid
				// press creates new ones in setTimer.
				task.cancel();
				timer.cancel();
			}
			// Runs in both branches, so each branch must assign drawable before this line.
			yzm_bt.setBackgroundDrawable(drawable);
			mTime++;
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null until the code button is first pressed with an 11-character number.
		if (timer != null) {
			timer.cancel();
		}
	}

	// 内部类,计时任务
	public class OneTask extends TimerTask {
		@Override
		public void run() {
			// The task runs on the Timer's background thread, so it only sends an empty message.
			// All button changes happen in handler, which was created on the activity's thread
			// during construction.
			handler.sendMessage(new Message());
		}
	};

	/**
	 * 定时器
	 */
	private void setTimer() {
		task = new OneTask();
		timer = new Timer();
		// The first tick comes after 10 ms, then one every 1000 ms.
		timer.schedule(task, 10, 1000);
	}

	// 注册成功的对话框
	public void showDialog() {
		final LZDialog dialog = new LZDialog(m_context);
		dialog.setTitle_str("注册成功");
		dialog.setContent_str("您现在可以开始高考冲刺啦！");
		dialog.setRight_button_str("登陆");
		dialog.setLeft_button_str("取消");
		dialog.show();
		dialog.getLeft_Butoon().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getRight_Butoon().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startActivity(m_context, LoginActivity.class);
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		String username, pass, pass2, yzm;
		switch (v.getId()) {
		case R.id.title_text:// 返回
			m_application.activity_manager.popOneActivity(activity);
			break;
		case R.id.yzm_bt:// 验证码
			if (Utils.isNotEmpty(phone_et)) {
				String num = phone_et.getText().toString().trim();
				// Only the length is checked, so a 10-digit entry gets the toast and any
				// 11-character trimmed entry proceeds.
				if (num.length() == 11) {
					// The countdown starts before the request is sent and does not depend on its
					// outcome.
					setTimer();
					m_application.getConfig().postPhoneNum(m_context,
							mQueue, num);
				} else {
					Utils.setToast(m_context, "请输入11位手机号");
				}

			} else {
				Utils.setToast(m_context, "请输入手机号");
			}
			break;
		case R.id.right_title_text:// 注册 完成
			// 赋值
			username = phone_et.getText().toString().trim();
			yzm = yzm_et.getText().toString().trim();

			// code_et is neither checked here nor sent with the request.
			if (!Utils.isEmpty(password_et) && !Utils.isEmpty(password_second_et)
					&& !Utils.isEmpty(phone_et)
				 && !Utils.isEmpty(yzm_et) ) {
				pass = password_et.getText().toString().trim();
				pass2 = password_second_et.getText().toString().trim();
				// Both passwords are trimmed before comparing, so surrounding spaces do not cause
				// a mismatch.
				if (pass.equals(pass2)) {
					m_application.getConfig().postStuRegister(m_context,
							mQueue, yzm, username, pass, rolekey);
				} else {
					Utils.setToast(m_context, "2次密码不一致");
				}
			} else {
				Utils.setToast(m_context, "注册信息不完整");
			}
			break;
		case R.id.radiotch:
			rolekey = "teacher";
			break;
		case R.id.radiostu:
			rolekey = "student";
			break;
		}
	}
}
