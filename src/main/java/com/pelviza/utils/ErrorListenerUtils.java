/*
 * Reacts to a server result code: only the session-expired code 1401 logs the user out and opens
 * the login screen, and every other code is left to the caller.
 */
package com.pelviza.utils;

import android.content.Context;

import com.pelviza.activity.LoginActivity;
import com.pelviza.application.MyApplication;

/**
 * 处理服务器应答的结果码
 */
public class ErrorListenerUtils {
	/** 登录已失效 */
	public static final int SESSION_INVALID = 1401;

	/** 登录失效时清除登录状态，转到登录界面重新登录；其他结果码不做处理 */
	public static void pushOutOfApp(int result, Context context, MyApplication application) {
		if (result == SESSION_INVALID) {
			StaticData.UserId = 0;
			StaticData.Token = "";
			application.setUser(null);
			Utils.setToast(context, "登录已失效，请重新登录");
			Utils.startActivity(context, LoginActivity.class);
		}
	}
}
