/*
 * Registration screen that gathers a phone number, a password typed twice, a verification code and
 * a role taken from two radio buttons. A subject type is picked from a two-item popup. The school
 * is picked on StuGetSchActivity, which leaves it in StaticData.sch_bean, and onResume copies its
 * name onto the school button. Tapping the code button starts a one-second Timer whose TimerTask
 * messages a Handler that runs a 60-second countdown on the button. The right title button
 * validates the fields and posts the registration, and showDialog offers a way to the login
 * screen.
 */
package com.pelviza.activity.register;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.LoginActivity;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;
import com.pelviza.utils.adapter.MyTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.stu_register_view)
public class StuRigisterActivity extends BaseActivity {

	@ViewById
	TextView title, title_text, right_title_text;
	@ViewById
	Button yzm_bt;
	@ViewById
	EditText phone_et, password_et, password_second_et,yzm_et;
	@ViewById
	RadioButton radiostu,radiotch;
	private PopupWindow popupWindow;
	/**
	 * Counts elapsed countdown ticks; the Handler turns it into the seconds left.
	 */
	private int mTime = 0;
	private OneTask task;
	private Timer timer;
	Drawable drawable;
	/**
	 * The role sent with the registration; it stays "teacher" until a radio button is clicked.
	 */
	private String rolekey = "teacher";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so the name picked on the school screen shows up when this
		// screen comes back into view.
		setSchoolName();
	}

	@AfterViews
	void initView() {
		// The password variation masks what is typed in both password fields.
		password_et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password_second_et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@UiThread
	void setSchoolName() {
		if (StaticData.sch_bean != null) {
			String name = StaticData.sch_bean.getSchoolname();
			if (Utils.isNotEmpty(name)) {
				((TextView) findViewById(R.id.stu_school_bt)).setText(name);
			}
		}
	}

	@AfterViews
	void setTitleText() {
		if (title != null) {
			title.setText("注册");
		}
	}

	@AfterViews
	void setRightTitleText() {
		if (right_title_text != null) {
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
			right_title_text.setTextSize(18);
		}
	}

	@Click(R.id.back)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	@Click(R.id.stu_school_bt)
	void setStuSchool() {
		// Type "0" makes the picker's finish button start this registration screen.
		Utils.startActivity(m_context, StuGetSchActivity_.class, "type", "0");
	}

	@Click(R.id.type_bt)
	void setStuType() {
		showPopupWindow((TextView) findViewById(R.id.type_bt));
	}

	/**
	 * 获取弹出框其中的控件
	 * 
	 * @param tv
	 */
	void showPopupWindow(final TextView tv) {
		View contentView = LayoutInflater.from(m_context).inflate(
				R.layout.pop_window, null);
		final ListView lv = (ListView) contentView.findViewById(R.id.listview);
		// The list always holds these two fixed options, so the size check below always passes.
		final List<String> list = new ArrayList<String>();
		list.add("文科");
		list.add("理科");
		setTextStr(lv, tv, list);
		if (list.size() > 0) {
			lv.setAdapter(new MyTypeAdapter(m_context, list));
		}

		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(contentView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_button_normal_0));
		popupWindow.showAsDropDown(tv);

	}

	/**
	 * 设置显示字段，并且回传值
	 * 
	 * @param lv
	 *            需要设置的listview
	 * @param tv
	 *            显示数据的textView
	 * @param list
	 *            数据源
	 */
	@UiThread
	void setTextStr(final ListView lv, final TextView tv,
			final List<String> list) {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String str = list.get(position);
				// The choice is only shown on the button; setFinish_OnClick does not read it.
				tv.setText(str);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	@Click(R.id.yzm_bt)
	@UiThread
	void setYAMButtonOnClick() {
		if (Utils.isNotEmpty(phone_et)) {
			String num = phone_et.getText().toString().trim();
			// Only the length is checked, so any 11 characters pass.
			if (num.length() == 11) {
				// The countdown starts before the request is sent and does not depend on its
				// outcome.
				setTimer();
				m_application.getConfig().postPhoneNum(m_context, mQueue, num);
			} else {
				Utils.setToast(m_context, "请输入11位手机号");
			}
		} else {
			Utils.setToast(m_context, "请输入手机号");
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example: tick 0 shows 60, tick 59 shows 1, and tick 60 re-enables the button and
			// stops both the task and the timer.
			if (mTime < 60) {
				yzm_bt.setFocusable(false);
				yzm_bt.setClickable(false);
				yzm_bt.setText(60 - mTime + "秒后可重发");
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
			// The background is set on every tick, so the button shows the disabled style during
			// the countdown and the normal style after it.
			yzm_bt.setBackgroundDrawable(drawable);
			mTime++;
		}
	};

	/**
	 * 开始计时
	 */
	private void setTimer() {
		task = new OneTask();
		timer = new Timer();
		timer.schedule(task, 10, 1000); // 10毫秒后开始调用，以后每次调用间隔1秒
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so no more messages reach the Handler after the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	public class OneTask extends TimerTask {
		@Override
		public void run() {
			// The run happens on the Timer's own thread, so it only posts a message and leaves all
			// view updates to the Handler.
			handler.sendMessage(new Message());
		}
	}

	@Click(R.id.radiotch)
	void radtchOnClick(){
		rolekey = "teacher";
	}
	
	@Click(R.id.radiostu)
	void radstuOnClick(){
		rolekey = "student";
	}
	
	@Click(R.id.right_title_text)
	@UiThread
	void setFinish_OnClick() {
		String username = phone_et.getText().toString().trim();
		String yzm = yzm_et.getText().toString().trim();
			// 判断注册信息是否完整
			if (Utils.isEmpty(password_et)||
					Utils.isEmpty(password_second_et)||
					Utils.isEmpty(phone_et)||
					Utils.isEmpty(yzm_et)
					) {
				Utils.setToast(m_context, "注册信息不完整");
			} else {
				String pass = password_et.getText().toString().trim();
				String pass2 = password_second_et.getText().toString().trim();
				// Compares the trimmed passwords; the phone number is sent as the username,
				// together with the code and rolekey.
				if (pass.equals(pass2)) {
					m_application.getConfig().postStuRegister(m_context,
							mQueue, yzm, username, pass ,rolekey);
				} else {
					Utils.setToast(m_context, "2次密码不一致");
				}
			}
	}

	/**
	 * Public so a registration response can call it; the left button only closes the dialog, and
	 * the right one opens the login screen.
	 */
	public void showDialog() {
		final LZDialog dialog = new LZDialog(m_context);
		dialog.setTitle_str("注册成功");
		dialog.setContent_str("您现在可以开始高考冲刺啦！");
		dialog.setRight_button_str("登陆");
		dialog.setLeft_button_str("取消");
		dialog.show();
		dialog.getLeft_Butoon().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getRight_Butoon().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Utils.startActivity(m_context, LoginActivity.class);
			}
		});
	}
}
