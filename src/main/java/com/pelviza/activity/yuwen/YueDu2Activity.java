/*
 * Shows one reading or writing question in a WebView and makes the user pay to unlock its analysis
 * when the question is locked and priced. The extras read in onCreate drive everything else. get()
 * loads the question page, jiexi() either opens YueDu3Activity_ or asks for confirmation and posts
 * an unlock request, and shouCang() posts a collection request. Both Volley requests send the same
 * JSON and token headers, parse the reply into Result with Gson, and update the lock or star icon.
 * Setting currency to 0 after a successful unlock is what lets later jiexi() taps straight through
 * to the analysis.
 */
package com.pelviza.activity.yuwen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.pay.PayOneActivity_;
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
 * 语文阅读理解 / 作文写作试题详情
 */
@EActivity(R.layout.kaodian4_view)
public class YueDu2Activity extends BaseActivity {

	@ViewById
	TextView title_text;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView right_title_text;
	@ViewById
	WebView webview;
	@ViewById
	RelativeLayout shoucang; 
	@ViewById
	ImageView sou_image;
	@ViewById
	TextView sou_text;
	@ViewById
	ImageView suo;
	@ViewById
	TextView left_text;
	// get all bundle
	private int questionid;
	/**
	 * 1 marks the question as locked, but the lock icon and the unlock flow apply only when
	 * currency is also nonzero.
	 */
	private int closeFlag;
	/**
	 * 0 means not collected and 1 means collected; shouCang() sets it to 1 before the request, and
	 * a failed request puts it back to 0.
	 */
	private int collectionFlag;
	/**
	 * Coin price shown in the unlock dialog; setJieSuo resets it to 0 after a successful unlock,
	 * which makes jiexi() open the analysis directly.
	 */
	private int currency;
	/**
	 * The one LZDialog in use; every new dialog cancels the previous one first, so at most one is
	 * showing.
	 */
	private LZDialog dialog;
	/**
	 * "yuedu" or "xiezuo" from the "type" extra; get() calls equals on it, so the extra must be
	 * supplied.
	 */
	private String activity_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Every int extra defaults to 0, so a missing closeFlag or currency leaves the question
		// unlocked and free.
		questionid = intent.getIntExtra("questionid", 0);
		closeFlag = intent.getIntExtra("closeFlag", 0);
		collectionFlag = intent.getIntExtra("collectionFlag", 0);
		currency = intent.getIntExtra("currency", 0);
		activity_type = intent.getStringExtra("type"); //yuedu or xiezuo
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		// Runs on every resume so the star matches collectionFlag; a value other than 0 or 1
		// leaves the layout's image in place.
		if (collectionFlag == 0) {
			sou_image.setImageResource(R.drawable.shoucangciti);
		} else if (collectionFlag == 1) {
			sou_image.setImageResource(R.drawable.shoucang2);
		}
	}
	
	@UiThread 
	@AfterViews
	void get() {
		if (activity_type.equals("yuedu")) {
			left_text.setText("答案与解析");
		}else if(activity_type.equals("xiezuo")){
			left_text.setText("写作指导与佳作展示");
			left_text.setTextSize(14);
			sou_text.setTextSize(14);
		}
		
		// Example: closeFlag 1 with currency 0 shows the unlocked icon, which matches jiexi()
		// letting that case through.
		if (closeFlag == 1&&currency!=0) {
			suo.setImageResource(R.drawable.suo);
		} else {
			suo.setImageResource(R.drawable.jiesuo);
		}
		
		//显示加载对话框
		BaseConfig.showDialogNoDie(m_context);
		Map<String, String> hearder = new HashMap<String, String>();
		// The token header goes only on this first load; links followed in
		// shouldOverrideUrlLoading call loadUrl without headers.
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(m_application.getHost()+"/tsQuestionInfo/api/getQuestionInfo" + "?questionid="+questionid+"&userid="+StaticData.UserId, hearder);
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
        webview.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(
					WebView view, String url) {
				// Loads every link in this same WebView, and returning true tells WebView the
				// navigation is already handled.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// This fires for each finished page, including followed links, so cancelDialog can
				// run more than once.
				super.onPageFinished(view, url);
				//页面加载后取消加载对话框
				BaseConfig.cancelDialog();
			}

		});
	}
	
	@AfterViews
	void setTitleText(){
		if (title_text != null) {
			title_text.setText("专项解析");
		}
	}
	
	/**
	 * 返回
	 */
	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}
	
	/**
	 * 解析
	 */
	@Click(R.id.jiexi)
	void jiexi(){
		// Opens the analysis for big customers, for unlocked questions (closeFlag 0), or for free
		// or already unlocked ones (currency 0); otherwise it asks for confirmation to spend
		// coins.
		if (m_application.isBigcustomer() || closeFlag == 0 || currency == 0) {
			Intent intent = new Intent(m_context, YueDu3Activity_.class);
			intent.putExtra("questionid", questionid);
			intent.putExtra("type", activity_type);
			startActivity(intent);
			((Activity) m_context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}else{
			if (currency != 0) {
				if (dialog != null) {
					dialog.cancel();
				}
				// Any earlier dialog was cancelled just above, so this replaces it rather than
				// stacking on top.
				dialog = new LZDialog(m_context);
				dialog.setTitle_str("购买试题");
				dialog.setContent_str("本次解锁需花费" + currency + "个考题币，是否确认解锁？");
				dialog.setRight_button_str("解锁");
				dialog.setLeft_button_str("取消");
				dialog.show();
				TextView right_Butoon = dialog.getRight_Butoon();
				TextView left_Butoon = dialog.getLeft_Butoon();
				left_Butoon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				right_Butoon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming does not dismiss the dialog; setJieSuo later cancels it on
						// result 0 or swaps it for the recharge dialog on 1603.
						postQuestionUnlock(m_context, mQueue, questionid, m_application.getCurrentUser().getRolekey(), currency);
					}
				});
			}
		}
	}
	
	/**
	 * 解锁
	 */
	public void postQuestionUnlock(final Context context, final RequestQueue queue, final int questionid, final String rolekey,final int currency) {
		// The POST body is JSON holding the question, the user, the role key and the price being
		// paid.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("questionid", questionid);
		params.put("userid", StaticData.UserId);
		params.put("rolekey", rolekey);
		params.put("currency", currency);
		
		// Opened through getConfig().showDialog, and closed by BaseConfig.cancelDialog in both
		// callbacks.
		m_application.getConfig().showDialog(context);

		JsonObjectRequest newMissRequest = new JsonObjectRequest(Method.POST, m_application.getHost()+"/tsQuestionUnlock/api/getQuestionUnlock",
				new JSONObject(params), new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("yuedu2", "response -> " + response.toString());
						Gson gson = new Gson();
						// The whole reply maps onto Result, and its getResult() code drives
						// setJieSuo and pushOutOfApp.
						Result bean = gson.fromJson(response.toString(), Result.class);
						
						BaseConfig.cancelDialog();
						// The unlock UI is updated before pushOutOfApp is handed the same result
						// code.
						setJieSuo(bean);
						ErrorListenerUtils.pushOutOfApp(bean.getResult(), context, m_application);		
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("yuedu2", error.getMessage(), error);
						// A network error closes only the loading dialog; currency and the lock
						// icon stay the same, so the user can tap unlock again.
						BaseConfig.cancelDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley takes the request headers from getHeaders, so the token is attached here
				// instead of being put in the body.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization", "Token" + StaticData.Token);
				return headers;
			}
		};
		queue.add(newMissRequest);
	}	
	
	/**
	 * 收藏
	 */
	@Click(R.id.shoucang)
	void shouCang() {
		// The flag is flipped before the request, so a second tap while the request is running
		// shows "已收藏" instead of posting again.
		if (collectionFlag == 0) {
			collectionFlag = 1;
			// Uses the Chinese subject id for both reading and writing questions.
			postCollectionQuestion(m_context, mQueue, questionid, BaseConfig.YUWEN_SUBID);
		} else if (collectionFlag == 1) {
			Utils.setToast(m_context, "已收藏");
		}
	}
	
	/**
	 * 收藏网络请求
	 */
	public void postCollectionQuestion(final Context context, final RequestQueue queue, final int questionid, final int subid) {
		// The POST body holds the question, the user and the subject id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("questionid", questionid);
		params.put("userid", StaticData.UserId);
		params.put("subid", subid);

		BaseConfig.showDialogNoDie(context);

		JsonObjectRequest newMissRequest = new JsonObjectRequest(Method.POST, m_application.getHost()+"/tsCollection/api/collectionQuestion",new JSONObject(params),
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						Result bean = gson.fromJson(response.toString(), Result.class);
						BaseConfig.cancelDialog();
						// Result 0 counts as success; any other code resets the flag and the icon
						// and shows the server's description.
						if (bean.getResult() == 0) {
							Utils.setToast(context, "收藏成功");
							sou_image.setImageResource(R.drawable.shoucang2);
						} else {
							collectionFlag = 0;
							Utils.setToast(context, bean.getDescription().toString());
							sou_image.setImageResource(R.drawable.shoucangciti);
						}
						ErrorListenerUtils.pushOutOfApp(bean.getResult(), context, m_application);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the flag needs resetting here, because the icon is changed only
						// after a reply arrives.
						collectionFlag = 0;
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
		queue.add(newMissRequest);
	}
	
	/**
	 * 设置解锁状态
	 */
	
	public void setJieSuo(Result bean) {
		// A null bean, or a result code other than 1603 or 0, changes nothing on screen.
		if (bean != null) {
			// Result 1603 replaces the confirmation with a dialog titled 余额不足 that shows the
			// server text and offers a top-up.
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
				left_Butoon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				right_Butoon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// This screen finishes before the pay screen starts, so leaving the pay
						// screen does not return to this question.
						finish();
						Utils.startActivity(m_context, PayOneActivity_.class);
					}
				});
			} else if (bean.getResult() == 0) {
				if (dialog != null) {
					dialog.cancel();
				}
				Utils.setToast(m_context, bean.getDescription());
				// After this, jiexi() opens the analysis directly; the list screen reloads its
				// data from the server on resume.
				currency = 0;
				suo.setImageResource(R.drawable.jiesuo);
			}
		}
	}
	
}
