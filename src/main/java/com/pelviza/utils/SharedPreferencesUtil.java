/*
 * Stores and reads one string, the user image value, under key userImg in the userinfo preferences
 * file.
 */
package com.pelviza.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	// 将用户的相关信息保存到 SharedPreferences中
	public final static String PREFERENCES_NAME = "userinfo";

	public static String getUserImg(Context context, String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		// Returns defaultValue until setUserImg has stored something.
		String userImg = pref.getString("userImg", defaultValue);
		return userImg;
	}

	public static void setUserImg(Context context, String value) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userImg", value);
		// commit writes synchronously before returning, so a following getUserImg sees the new
		// value.
		editor.commit();
	}

}
