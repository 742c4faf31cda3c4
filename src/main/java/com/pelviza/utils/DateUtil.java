/*
 * Formats millisecond timestamps as date text in the device's default time zone, making a new
 * formatter on each call.
 */
package com.pelviza.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把毫秒时间转成显示用的日期文字
 */
public class DateUtil {

	/** 日期和时间，如 2017-05-01 08:30 */
	public static String getDate(Context context, long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** 只有日期，如 2017-05-01 */
	public static String getDate2(Context context, long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
