/*
 * Static helpers used across screens: network check, toasts, activity starts, JSON reply parsing,
 * blank-text tests, number conversion from Gson maps, screen height, app version and image
 * compression. The helpers keep no state.
 */
package com.pelviza.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelviza.util.bean.BaseResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 常用工具方法
 */
public class Utils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void setToast(Context context, String text) {
		// getStr passes an empty string when the text is null.
		Toast.makeText(context, getStr(text), Toast.LENGTH_SHORT).show();
	}

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void startActivity(Context context, Class<?> cls, String key, String value) {
		context.startActivity(new Intent(context, cls).putExtra(key, value));
	}

	public static void startActivity(Context context, Class<?> cls, String key, int value) {
		context.startActivity(new Intent(context, cls).putExtra(key, value));
	}

	public static void startActivity(Context context, Class<?> cls, String key, Serializable value) {
		context.startActivity(new Intent(context, cls).putExtra(key, value));
	}

	/** 服务器的回答读成 BaseResult；不是 JSON 对象时为 null */
	public static BaseResult toResult(String response) {
		try {
			// Gson also returns null for null or empty input, so a null result covers that case as
			// well.
			return new Gson().fromJson(response, BaseResult.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	public static boolean isNotEmpty(String str) {
		// Blank means null or only whitespace: "  " counts as empty, " a " does not.
		return str != null && str.trim().length() > 0;
	}

	public static boolean isNotEmpty(EditText et) {
		return isNotEmpty(et.getText().toString());
	}

	public static boolean isEmpty(EditText et) {
		return !isNotEmpty(et);
	}

	public static String getStr(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static String ObjToString(Object obj) {
		return getStr(obj);
	}

	/** Gson gives JSON numbers as Double; null gives 0. */
	public static Integer DoubleToInt(Object obj) {
		// Any non-Number, including null or a numeric string such as "12", gives 0; 3.9 truncates
		// to 3.
		return obj instanceof Number ? ((Number) obj).intValue() : 0;
	}

	public static long DoubleToLong(Object obj) {
		// Same conversion to long: 1.5E12 becomes 1500000000000.
		return obj instanceof Number ? ((Number) obj).longValue() : 0L;
	}

	public static int getScreenHighPX(Context context) {
		// Full display height in pixels; MyTypeAdapter sizes its rows from it.
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 当前应用的 versionCode */
	public static int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Scales the picture at src down to fit width x height, then lowers the JPEG quality until it
	 * takes at most maxBytes, and writes it to dst. Returns false if src is no picture or dst
	 * cannot be written.
	 */
	public static boolean compress(String src, String dst, float width, float height, int maxBytes) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		// A file that is missing or not an image leaves both sizes at or below 0.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		// Doubles the power-of-two sample while halving again would still leave either side at
		// least the target: 4000 by 3000 into 800 by 600 gives 4, decoding to 1000 by 750.
		while (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (bitmap == null) {
			return false;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		// Tries quality 100, 90 and so on down to 10, stopping at the first that fits; if even 10
		// is too large, that output is written anyway.
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > maxBytes && quality > 0);
		File file = new File(dst);
		// A bare file name has no parent, so no folders are made.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			out.writeTo(fos);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
