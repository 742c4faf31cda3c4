/*
 * Shows one collected question's detail page in a WebView and lets the user pay to unlock its
 * answer analysis. onCreate reads questionid, closeFlag and currency from the intent, each
 * defaulting to 0, and get then sets the lock icon and loads the page. A click on the jiexi view
 * either opens the analysis screen at once or asks to confirm spending currency, and confirming
 * posts an unlock request. setJieSuo handles the reply: it either offers a top-up screen, or
 * clears currency so later clicks go straight through.
 */
package com.pelviza.activity.sc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.pay.PayOneActivity_;
import com.pelviza.activity.yuwen.YueDu3Activity_;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.Result;
import com.pelviza.utils.ErrorListenerUtils;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 列表详情
 */
@EActivity(R.layout.sc_second_view)
public class ScSecondActivity extends BaseActivity {

	@ViewById
	WebView webview;
	@ViewById
	Button left_title_button;
	@ViewById
	TextView title_text;
	@ViewById
	TextView left_text;
	@ViewById
	ImageView suo;
	@ViewById
	RelativeLayout shoucang;
	@ViewById
	TextView right_title_text;

	private int questionid;
	private int closeFlag;
	private int currency;
	/**
	 * Holds the one LZDialog currently shown. Every place that makes a new one cancels the old one
	 * first, and the button listeners read this field.
	 */
	private LZDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		questionid = intent.getIntExtra("questionid", 0);
		closeFlag =intent.getIntExtra("closeFlag", 0);
		currency = intent.getIntExtra("currency", 0);
		System.out.println("closeFlag："+ closeFlag + " | currency=" + currency);
	}

	@AfterViews
	@UiThread
	void get() {
		left_text.setText("答案与解析");
		// The locked icon shows only when the question is closed and still has a cost. For
		// example, closeFlag 1 with currency 5 shows suo, while closeFlag 1 with currency 0 shows
		// jiesuo.
		if (closeFlag == 1 && currency!=0) {
			suo.setImageResource(R.drawable.suo);
		} else {
			suo.setImageResource(R.drawable.jiesuo);
		}

		// Closed by onPageFinished in the WebViewClient set below; it stays up until a page
		// finishes loading.
		BaseConfig.showDialogNoDie(m_context);

		Map<String, String> hearder = new HashMap<String, String>();
		// The same token header is also sent with the unlock request.
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(m_application.getHost()
				+ "/tsQuestionInfo/api/getQuestionInfo?questionid="
				+ questionid + "&userid=" + StaticData.UserId, hearder);

		WebSettings webSettings = webview.getSettings();
		// 支持js与Android本地交互
		webSettings.setJavaScriptEnabled(true);

		// 页面内的链接在本webview中打开，加载完成后关闭对话框
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				BaseConfig.cancelDialog();
			}

		});
	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("收藏详情");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}
	
	@Click(R.id.jiexi)
	void jiexi() {
		
		// Any one condition opens the analysis directly: a big-customer account, an open question,
		// or no cost, which includes after a successful unlock sets currency to 0. In the else
		// branch closeFlag and currency are both nonzero, so the purchase prompt appears.
		if(m_application.isBigcustomer() || closeFlag == 0 || currency ==0){
			Intent intent = new Intent(m_context, YueDu3Activity_.class);
			intent.putExtra("questionid", questionid);
			intent.putExtra("type", "yuedu");
			startActivity(intent);
			((Activity) m_context).overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}else{
			if (currency != 0) {
				// Cancelling the previous dialog keeps a single prompt on screen and keeps the
				// field pointing at the visible one.
				if (dialog != null) {
					dialog.cancel();
				}
				dialog = new LZDialog(m_context);
				dialog.setTitle_str("购买试题");
				dialog.setContent_str("本次解锁需花费" + currency + "个考题币，是否确认解锁？");
				dialog.setRight_button_str("解锁");
				dialog.setLeft_button_str("取消");
				dialog.show();
				TextView right_Butoon = dialog.getRight_Butoon();
				TextView left_Butoon = dialog.getLeft_Butoon();

				left_Butoon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				right_Butoon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The prompt is not closed here. setJieSuo cancels or replaces it once the
						// server replies, and a network error leaves it showing.
						postQuestionUnlock(m_context,mQueue, questionid,
								m_application.getCurrentUser().getRolekey(),
								currency);
					}
				});
			}
		}
		
		
		
	}
	
	/**
	 * 试题解锁
	 */
	public void postQuestionUnlock(final Context context, RequestQueue queue,
			int questionid, String rolekey, int currency) {
		// Sent as the JSON body. The method's questionid and currency arguments are used here, not
		// the fields.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("questionid", questionid);
		params.put("userid", StaticData.UserId);
		params.put("rolekey", rolekey);
		params.put("currency", currency);
		// This progress dialog is closed in both the success and the error listener.
		m_application.getConfig().showDialog(context);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
				m_application.getHost()+"/tsQuestionUnlock/api/getQuestionUnlock",
				new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d("yuedu2", "response -> " + response.toString());

						Gson gson = new Gson();
						Result bean = gson.fromJson(response.toString(),
								Result.class);
						// The progress dialog is closed before setJieSuo runs. pushOutOfApp then
						// receives every result code, including 0 and 1603, which setJieSuo also
						// handles.
						BaseConfig.cancelDialog();
						setJieSuo(bean);
						ErrorListenerUtils.pushOutOfApp(bean.getResult(),context,m_application);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("yuedu2", error.getMessage(), error);
						BaseConfig.cancelDialog();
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

		// Added to whichever queue is passed in; the confirm button passes mQueue.
		queue.add(newMissRequest);
	}
	
	public void setJieSuo(Result bean) {
		if (bean != null) {
			// Result 1603 replaces the confirmation with a top-up prompt, using the server's
			// description as its text.
			if (bean.getResult() == 1603) {
				String str = bean.getDescription();
				if (dialog != null) {
					dialog.cancel();
				}
				dialog = new LZDialog(m_context);
				dialog.setTitle_str("余额不足");
				dialog.setContent_str(str);
				dialog.setRight_button_str("去充值");
				dialog.setLeft_button_str("取消");
				dialog.show();

				TextView right_Butoon = dialog.getRight_Butoon();
				TextView left_Butoon = dialog.getLeft_Butoon();

				left_Butoon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				right_Butoon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This screen finishes before the pay screen starts, so leaving the pay
						// screen does not return here.
						ScSecondActivity.this.finish();
						Utils.startActivity(m_context, (PayOneActivity_.class));
					}
				});
			} else if (bean.getResult() == 0) {
				
				// Success path. Setting currency to 0 makes the next jiexi click open the analysis
				// directly, and the icon switches to unlocked. Any other result code changes
				// nothing in this method.
				if (dialog != null) {
					dialog.cancel();
				}
				Utils.setToast(m_context,bean.getDescription());
				currency = 0;
				suo.setImageResource(R.drawable.jiesuo);
			}
		}

	}
}
