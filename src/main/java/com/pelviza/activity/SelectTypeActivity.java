package com.pelviza.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.sql.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 选择app的类型 考生或教师
 */
@EActivity(R.layout.select_type_view)
public class SelectTypeActivity extends BaseActivity {
	//对于双击退出的属性
	private boolean mistiming = false;
	/**
	 * Used only as millisecond timestamps for the double-back exit.
	 */
	private Date firstDate;
	private Date endDate;

    private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must exist before either click handler writes app_flag.
        sp=getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Click(R.id.select_type_student)
	void Stu_OnClick() {
		// The choice is stored in memory and in preferences: 0 for student, 1 for teacher. commit
		// writes it before the network call.
		StaticData.APP_TYPE_FLAG = 0;
        SharedPreferences.Editor edit=sp.edit();
        edit.putInt("app_flag",0);
        edit.commit();
		//获取网络参数
		//先判断网络是否连接。
		if (!Utils.isNetworkConnected(m_context)) {
			Utils.setToast(m_context, "网络连接失败");
		} else {
			m_application.getConfig().getSysGslbServers(m_context, mQueue, false);
		}
	}

	@Click(R.id.select_type_techer)
	void Teh_OnClick() {
        //设置老师
		StaticData.APP_TYPE_FLAG = 1;
        SharedPreferences.Editor edit=sp.edit();
        edit.putInt("app_flag",1);
        edit.commit();

		if (!Utils.isNetworkConnected(m_context)) {
			Utils.setToast(m_context, "网络连接失败");
		} else {
			m_application.getConfig().getSysGslbServers(m_context, mQueue, false);
		}
	}

	//双击退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a toast and records the time. A second press within 3000 ms
		// finishes all activities. A later press counts as a first press again: it shows the toast
		// and records its time. Keys other than back are handled as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按返回键
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mistiming == false) {
					Toast.makeText(m_context, "再按一次退出",
							Toast.LENGTH_SHORT).show();
					firstDate = new Date(System.currentTimeMillis());
					mistiming = true;
				} else if (mistiming == true) {
					endDate = new Date(System.currentTimeMillis());
					if (firstDate != null
							&& endDate.getTime() - firstDate.getTime() < 3000) {
						m_application.activity_manager.finishAllActivity();
					} else {
						Toast.makeText(m_context, "再按一次退出", Toast.LENGTH_SHORT).show();
						firstDate = endDate;
					}
				}
			}
		}
		// Back is consumed, so it never falls through to default handling.
		return true;
	}
}
