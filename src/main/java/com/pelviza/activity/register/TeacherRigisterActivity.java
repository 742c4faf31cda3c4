/*
 * Collects a teacher's registration data: phone number, an SMS code with a 60-second resend
 * countdown, a password entered twice, a school chosen on TchGetSchActivity and a subject chosen
 * from a popup. The school is read back from the shared StaticData.sch_bean each time the screen
 * resumes. The code button starts a Timer whose ticks go to a Handler, which updates the button
 * text and re-enables the button when the count ends. The finish action validates the fields and
 * sends the registration through the application config, and showDialog shows a given invitation
 * code with a way to the login screen.
 */
package com.pelviza.activity.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.LoginActivity;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.SubjectBean;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.tch_register_view)
public class TeacherRigisterActivity extends BaseActivity {

	@ViewById
	Button yzm_bt, left_title_button;
	@ViewById
	EditText phone_et, yzm_et, password_et, password_second_et;
	@ViewById
	TextView title_text, right_title_text;
	Drawable drawable;
	/**
	 * Seconds elapsed in the current countdown; the Handler counts it from 0 to 60 and then resets
	 * it.
	 */
	private int mTime = 0;
	/**
	 * Task and timer belong to one countdown; both are replaced on every code request and
	 * cancelled when the count ends, and the timer is also cancelled when the activity is
	 * destroyed.
	 */
	private OneTask task;
	private Timer timer;
	List<SubjectBean> subBeans;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the school picker shows the school chosen there.
		setSchoolName();
	}

	@AfterViews
	void initView() {
		// Both password fields are masked.
		password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password_second_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@UiThread
	void setSchoolName() {
		if (StaticData.sch_bean != null) {
			String str = StaticData.sch_bean.getSchoolname();
			if (Utils.isNotEmpty(str)) {
				((TextView) findViewById(R.id.school_type)).setText(str);
			}
		}
	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("老师注册");
		}
	}

	@AfterViews
	void setRightTitleText() {
		if (right_title_text != null) {
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	@Click(R.id.school_type)
	void setStuSchool() {
		// The school is chosen on another screen and comes back through StaticData.sch_bean.
		Utils.startActivity(m_context, TchGetSchActivity_.class);
	}

	@Click(R.id.teacher_type)
	void setStuType() {
		m_application.getConfig().getSubject(m_context, mQueue);
	}

	/**
	 * Opens a subject list below tv, replacing any open popup. Unlike the school picker, the popup
	 * is shown even when the list is null or empty, only without an adapter.
	 */
	void showPopupWindow(TextView tv, List<SubjectBean> list) {

		View contentView = LayoutInflater.from(m_context).inflate(R.layout.pop_window, null);
		ListView lv = (ListView) contentView.findViewById(R.id.listview);
		setTextStr(lv, tv, list);
		if (list != null && list.size() > 0) {
			lv.setAdapter(new MySubAdapter(m_context, list));
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_normal_0));// 这里必须要设置一下背景
		popupWindow.showAsDropDown(tv);
	}

	/**
	 * Adapter for the subject popup; each row shows the subject's subname.
	 */
	public class MySubAdapter extends BaseAdapter {
		Context context;
		List<SubjectBean> list;

		public MySubAdapter(Context context, List<SubjectBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.register_lv_item, null);
			// Row height is one fifteenth of the screen height, for example 128 px on a 1920 px
			// screen.
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT
					, Utils.getScreenHighPX(context) / 15);
			view.setLayoutParams(p);
			TextView tv = (TextView) view.findViewById(R.id.text);
			String name = null;
			if (Utils.isNotEmpty(list.get(position).getSubname())) {
				name = list.get(position).getSubname();
			}
			if (Utils.isNotEmpty(name)) {
				tv.setText(name);
			}
			return view;
		}
	}

	@UiThread
	void setTextStr(ListView lv, final TextView tv, final List<SubjectBean> list) {
		// Clicking a subject writes its subname into tv and closes the popup.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SubjectBean bean = list.get(position);
				String name = bean.getSubname();
				tv.setText(name);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	@Click(R.id.yzm_bt)
	@UiThread
	void setYAMButtonOnClick() {
		// Only an 11-character trimmed phone number starts the countdown and the code request.
		if (Utils.isNotEmpty(phone_et)) {
			String num = phone_et.getText().toString().trim();
			if (num.length() == 11) {
				setTimer();
				m_application.getConfig().postPhoneNum(m_context, mQueue, num);
			} else {
				Utils.setToast(m_context, "请输入11位手机号");
			}
		} else {
			Utils.setToast(m_context, "请输入手机号");
		}
	}

	/**
	 * The first tick comes after 10 ms, then one per second, so the button shows 60 at once and is
	 * enabled again after about 60 s.
	 */
	private void setTimer() {
		task = new OneTask();
		timer = new Timer();
		timer.schedule(task, 10, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so the Handler no longer updates the button once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	// 每秒执行一次
	public class OneTask extends TimerTask {
		public void run() {
			handler.sendMessage(new Message());
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so button updates from Timer
	 * ticks happen there. Example: mTime 0 shows 60, mTime 59 shows 1, and mTime 60 restores the
	 * button and cancels task and timer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mTime < 60) {
				yzm_bt.setFocusable(false);// 设置不能被点击
				yzm_bt.setClickable(false);
				yzm_bt.setText(60 - mTime + "秒后可重发");
				drawable = getResources().getDrawable(R.drawable.login_view_edt_bg_up);
			} else {
				yzm_bt.setFocusable(true);
				yzm_bt.setClickable(true);
				drawable = getResources().getDrawable(R.drawable.register_stu_bt_bg_down);
				yzm_bt.setText("获取验证码");
				mTime = -1;// the mTime++ below makes it 0, so the next countdown starts at 60
				task.cancel();
				timer.cancel();
			}
			yzm_bt.setBackgroundDrawable(drawable);
			mTime++;
		}
	};

	@UiThread
	@Click(R.id.right_title_text)
	void setFinish_OnClick() {
		// Checks in order: all four fields filled, then both trimmed passwords equal; only then is
		// the registration sent with the code, phone number and password.
		String username = phone_et.getText().toString().trim();
		String yzm = yzm_et.getText().toString().trim();
		if (Utils.isEmpty(password_et) || Utils.isEmpty(password_second_et) || Utils.isEmpty(phone_et)
				|| Utils.isEmpty(yzm_et)) {
			Utils.setToast(m_context, "注册信息不完整");
		} else {
			String pass = password_et.getText().toString().trim();
			String pass2 = password_second_et.getText().toString().trim();
			if (!pass.equals(pass2)) {
				Utils.setToast(m_context, "2次密码不一致");
			} else {
				m_application.getConfig().postTchRegister(m_context, mQueue, yzm, username, pass);
			}
		}
	}

	/**
	 * On result code 0, reads subjectlist from the data map; a null map or a null or empty list
	 * returns with no popup, otherwise each entry's subid and subname become a SubjectBean shown
	 * under teacher_type.
	 */
	public void getSubjectBean(BaseResult bean) {
		if (bean.getResult() == 0) {
			List<Map<String, Object>> list;
			Map<String, Object> data = bean.getData();

			if (data != null) {
				list = (List<Map<String, Object>>) data.get("subjectlist");
			} else {
				return;
			}
			if (list != null && list.size() > 0) {
				subBeans = new ArrayList<SubjectBean>();
				for (int i = 0; i < list.size(); i++) {
					SubjectBean sb = new SubjectBean();
					Map<String, Object> map = list.get(i);
					sb.setSubid(Utils.DoubleToInt(map.get("subid")));
					sb.setSubname(map.get("subname").toString());
					subBeans.add(sb);
				}
				showPopupWindow((TextView) findViewById(R.id.teacher_type), subBeans);
			} else {
				return;
			}
		}
	}
	
	/**
	 * Shows yqm in a success dialog; the left button only dismisses it, and the right one starts
	 * LoginActivity.
	 */
	public void showDialog(String yqm) {
		final LZDialog dialog = new LZDialog(m_context);
		dialog.setTitle_str("注册成功");
		dialog.setContent_str("您的邀请码是"+yqm+"您可以在我的设置-查看邀请码中查看");
		dialog.setRight_button_str("登陆");
		dialog.setLeft_button_str("取消");
		dialog.show();
		dialog.getLeft_Butoon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getRight_Butoon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startActivity(m_context, LoginActivity.class);
			}
		});
	}
}
