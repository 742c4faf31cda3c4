/*
 * Lets the user request a verification code for a new phone number and then submit that number
 * together with the code. Tapping the code button checks the number, posts the request and starts
 * a Timer that fires once a second. Each tick passes through the Handler, which updates the button
 * on the thread that created it and keeps it disabled for 60 seconds. The title-bar action posts
 * the number and code, and onDestroy cancels the timer.
 */
package com.pelviza.activity.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.changephonenum_view)
public class ChangePhoneNumActivity extends BaseActivity
{
	@ViewById
	EditText phone_et, yzm_et;

	@ViewById
	Button yzm_bt;

	@ViewById
	TextView title, right_title_text, title_text;

	Drawable drawable;

	/**
	 * Seconds elapsed in the current countdown, read and advanced only by the handler; 0 means a
	 * fresh 60-second run.
	 */
	private int mTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void setRightTitleText()
	{
		if (right_title_text != null)
		{
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
		}
	}

	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Countdown trace: the first tick, 10 ms after the click, sees 0 and shows 60. The
			// tick that sees 59 shows 1, and the next one sees 60 and takes the else branch, which
			// restores the button and stops the timer.
			if (mTime < 60)
			{
				yzm_bt.setFocusable(false);
				yzm_bt.setClickable(false);
				yzm_bt.setText((60 - mTime) + "秒后可重发");
				drawable = getResources().getDrawable(R.drawable.login_view_edt_bg_up);
			}
			else
			{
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

	private OneTask task;

	private Timer timer;

	@UiThread
	void setButtonChanged(int num)
	{
		Drawable drawable;
		// Shows the request label when num is below 1, otherwise num seconds; for example, 5 gives
		// "5秒后重试".
		if (num < 1)
		{
			drawable = getResources().getDrawable(R.drawable.register_stu_bt_bg_down);
			yzm_bt.setText("获取验证码");
		}
		else
		{
			drawable = getResources().getDrawable(R.drawable.login_view_edt_bg_up);
			yzm_bt.setText(num + "秒后重试");
		}
		yzm_bt.setBackgroundDrawable(drawable);
	}

	@Click(R.id.yzm_bt)
	@UiThread
	void setYAMButtonOnClick()
	{
		if (Utils.isNotEmpty(phone_et))
		{
			String phonenum = phone_et.getText().toString().trim();
			// Only the trimmed length is checked before the countdown starts and the request is
			// posted.
			if (phonenum.length() == 11)
			{
				setTimer();
				m_application.getConfig().postChangePhoneNum(m_context, mQueue, phonenum);
			}
			else
				Utils.setToast(m_context, "请输入11位手机号");
		}
		else
			Utils.setToast(m_context, "请输入手机号");
	}

	/** 定时器 */
	private void setTimer()
	{
		task = new OneTask();
		timer = new Timer();
		// First tick after 10 ms, then one every 1000 ms; a new Timer and task are made for each
		// request because a cancelled Timer cannot be scheduled again.
		timer.schedule(task, 10, 1000);
	}

	@Click(R.id.right_title_text)
	void right_title_text()
	{
		if (Utils.isNotEmpty(phone_et) && Utils.isNotEmpty(yzm_et))
		{
			String phonenum = phone_et.getText().toString().trim();
			String captcha = yzm_et.getText().toString().trim();
			m_application.getConfig().postChangeCheckCaptcha(m_context, mQueue, phonenum, captcha);
		}
		else
			Utils.setToast(m_context, "请输入完整信息");
	}

	@AfterViews
	void setTitleText()
	{
		if (title != null)
			title.setText("手机号修改");
	}

	@Click(R.id.backeit)
	void Back()
	{
		m_application.activity_manager.popOneActivity(activity);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// timer stays null until the first code request.
		if (timer != null)
			timer.cancel();
	}

	public class OneTask extends TimerTask
	{

		@Override
		public void run()
		{
			handler.sendMessage(new Message());
		}
	}

}
