package com.pelviza.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelviza.application.MyApplication;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 与服务器的接口：每个调用发送请求，用 Gson 解析应答，再交给调用的界面
 */
public class BaseConfig {
	private static final String TAG = "BaseConfig";

	public static final int YUWEN_SUBID = 1;
	public static final int SHUXUE_SUBID = 2;
	public static final int ENGLISH_SUBID = 3;

	/** 训练题的类别 */
	public static final int YUWEN_YUEDU_KEY = 1;
	public static final int YUWEN_XIEZUO_KEY = 2;
	public static final int ENGLISH_YUEDU_KEY = 3;
	public static final int ENGLISH_BIAODA_KEY = 4;
	public static final int ENGLISH_TINGLI_KEY = 5;

	private static ProgressDialog dialog;

	private MyApplication m_application;

	public BaseConfig(MyApplication application) {
		this.m_application = application;
	}

	/** 加载中，用户不能关闭 */
	public static void showDialogNoDie(Context context) {
		show(context, false);
	}

	/** 加载中，用户可以关闭 */
	public void showDialog(Context context) {
		show(context, true);
	}

	private static void show(Context context, boolean cancelable) {
		cancelDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void cancelDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	interface Answer<T> {
		void on(T bean);
	}

	/**
	 * POSTs params as JSON with the session token, parses the answer as type and hands it on.
	 * A failed request shows a toast.
	 */
	private <T> void post(final Context context, RequestQueue queue, String url, Map<String, Object> params,
			final Class<T> type, final Answer<T> answer) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response -> " + response.toString());
						cancelDialog();
						answer.on(new Gson().fromJson(response.toString(), type));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, String.valueOf(error.getMessage()), error);
						cancelDialog();
						Utils.setToast(context, "网络连接失败");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization", "Token" + StaticData.Token);
				return headers;
			}
		};
		queue.add(request);
	}

	/** 考生(APP_TYPE_FLAG 0)或教师(1)的服务器 */
	private String getGslbHost() {
		return StaticData.APP_TYPE_FLAG == 1 ? "http://server-one.example:80" : "http://server-two.example:80";
	}

	/**
	 * 获取各服务器的地址
	 */
	public void getSysGslbServers(final Context context, final RequestQueue queue, final boolean auto) {
		post(context, queue, getGslbHost() + "/sysGslb/api/getSysGslbServers", new HashMap<String, Object>(),
				BaseResult.class, new Answer<BaseResult>() {
					@Override
					public void on(BaseResult bean) {
						if (bean.getResult() != 0) {
							Utils.setToast(context, bean.getDescription());
							return;
						}
						Map<String, Object> data = bean.getData();
						m_application.setHost(Utils.getStr(data.get("host")), Utils.DoubleToInt(data.get("port")));
						m_application.setLoginHost(Utils.getStr(data.get("loginHost")), Utils.DoubleToInt(data.get("loginPort")));
						m_application.setFileHost(Utils.getStr(data.get("fileHost")), Utils.DoubleToInt(data.get("filePort")));
						m_application.setPayHost(Utils.getStr(data.get("payHost")), Utils.DoubleToInt(data.get("payPort")));
					}
				});
	}
}
