/*
 * Shows one question page in a WebView and gates a follow-up analysis screen behind a coin-style
 * unlock. The intent extras questionid, closeFlag, collectionFlag and currency are read in
 * onCreate. The views then use them: the suo image reflects whether unlocking is needed, tapping
 * it either opens KaoDian5Activity_ directly or shows a confirmation dialog, and confirming posts
 * an unlock request through Volley. The JSON reply is parsed with Gson into Result and handed to
 * setJieSuo. On result 0 it zeroes currency so later taps go straight through; on 1603 it offers a
 * jump to PayOneActivity_.
 */
package com.pelviza.activity.yuwen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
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

@EActivity(R.layout.yuedu2_view)
public class KaoDian4Activity extends BaseActivity {

	@ViewById
	WebView webview;
	@ViewById
	TextView title_text, right_title_text;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	ImageView suo;
	@ViewById
	RelativeLayout shoucang;

	/**
	 * All four default to 0 when the extra is absent. currency and collectionFlag change later:
	 * currency drops to 0 after a successful unlock, and collectionFlag becomes 1 on the first
	 * collect tap.
	 */
	private int questionid, closeFlag, collectionFlag, currency;
	/**
	 * Only the most recent dialog is kept here, and the earlier one is cancelled before
	 * replacement. The click listeners read this field when clicked, so they act on whichever
	 * dialog is current at that moment.
	 */
	private LZDialog dialog;

	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// These reads run inside onCreate, before the @AfterViews methods, so get() and the click
    	// handlers already see the extras.
    	Intent intent = getIntent();
    	questionid = intent.getIntExtra("questionid", 0);
    	closeFlag = intent.getIntExtra("closeFlag", 0);
    	collectionFlag = intent.getIntExtra("collectionFlag", 0);
    	currency = intent.getIntExtra("currency", 0);
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	@UiThread
	void get() {
		// Example: closeFlag 1 with currency 5 shows suo. closeFlag 1 with currency 0, or
		// closeFlag 0 with any currency, shows jiesuo, matching the direct-open rule in jiexi.
		if (closeFlag == 1&&currency!=0) {
			suo.setImageResource(R.drawable.suo);
		} else {
			suo.setImageResource(R.drawable.jiesuo);
		}
		// Load the question page with the auth token header
		Map hearder = new HashMap<String, String>();
		// The header map goes only with this first load. Links followed through
		// shouldOverrideUrlLoading are loaded without it.
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(m_application.getHost()
				+ "/tsQuestionInfo/api/getQuestionInfo?questionid="+questionid+"&userid="+StaticData.UserId, hearder);
		WebSettings webSettings =  webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL into the same view and returning true keeps navigation inside
				// this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

		});

	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("原创题预测");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}
	
	@SuppressWarnings("deprecation")
	@Click(R.id.suo)
	void jiexi() {
		// The analysis opens without payment if any one of these holds. Example: closeFlag 1,
		// currency 5 and not a big customer falls through to the purchase dialog.
		if(m_application.isBigcustomer()||closeFlag==0||currency==0){
			Utils.startActivity(m_context, KaoDian5Activity_.class,"questionid", questionid);
		}else{
			if(currency!=0){
				if (dialog != null) {
					dialog.cancel();
				}
				dialog = new LZDialog(m_context);
				dialog.setTitle_str("购买试题");
				// The cost shown is the current currency value, for example "5" when currency is
				// 5.
				dialog.setContent_str("本次解锁需花费"+currency+"个考题币，是否确认解锁？");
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
						// The confirm button does not dismiss the dialog itself. setJieSuo cancels
						// it on result 0 or replaces it on 1603, and any other result leaves it
						// open.
						postQuestionUnlock(m_context, mQueue, questionid, m_application.getCurrentUser().getRolekey(), currency);
					}
				});
			}
		}
	}
	
	/**
	 * Sends questionid, StaticData.UserId, rolekey and currency as a JSON body and shows the
	 * config's progress dialog. On a reply, the progress dialog is closed, setJieSuo updates the
	 * UI, and the result code goes to ErrorListenerUtils.pushOutOfApp. On a Volley error, the
	 * error is only logged and the progress dialog closed, leaving the unlock dialog as it was.
	 */
	public void postQuestionUnlock(final Context context, RequestQueue queue,
			int questionid, String rolekey, int currency) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("questionid", questionid);
		params.put("userid", StaticData.UserId);
		params.put("rolekey", rolekey);
		params.put("currency", currency);
		m_application.getConfig().showDialog(context);

		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, m_application.getHost()+"/tsQuestionUnlock/api/getQuestionUnlock",
				new JSONObject(params), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("kaodian4", "response -> " + response.toString());
						Gson gson = new Gson();
						Result bean = gson.fromJson(response.toString(), Result.class);
						BaseConfig.cancelDialog();
						setJieSuo(bean);
						ErrorListenerUtils.pushOutOfApp(bean.getResult(), context, m_application);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("kaodian4", error.getMessage(), error);
						BaseConfig.cancelDialog();

					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Same token form as the WebView load, plus JSON accept and content type for the
				// POST body.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				headers.put("Authorization", "Token"
						+ StaticData.Token);
				return headers;
			}

		};

		// The request runs asynchronously. Volley delivers both listeners on the main thread, so
		// touching views in setJieSuo is allowed.
		queue.add(newMissRequest);
	}
	
	@Click(R.id.shoucang)
	void shouCang(){
		// The flag is set to 1 before the request is sent, so a second tap shows the
		// already-collected toast even if the post has not finished or has failed.
		if (collectionFlag==0) {
			collectionFlag = 1;
			m_application.getConfig().postCollectionQuestion(m_context, mQueue, questionid, BaseConfig.YUWEN_SUBID);
		} else if (collectionFlag==1) {
			Utils.setToast(m_context, "已收藏");
		}
	}

	/**
	 * A null bean is ignored. Result codes other than 1603 and 0 change nothing on screen here.
	 */
	@SuppressWarnings("deprecation")
	public void setJieSuo(Result bean) {
		if (bean != null) {
			if (bean.getResult() == 1603) {
				// The description is cast to String and used as the dialog body.
				String str = (String) bean.getDescription();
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
						dialog.dismiss();
						// This activity finishes before the pay screen starts, so coming back from
						// payment does not return here and the question must be opened again.
						finish();
						Utils.startActivity(m_context, PayOneActivity_.class);
					}
				});
			} else if (bean.getResult() == 0) {
				if (dialog != null) {
					dialog.cancel();
				}
				Utils.setToast(m_context, bean.getDescription());
				// Zeroing currency makes the next jiexi tap take the direct path, and the image
				// switches to jiesuo to match the rule in get().
				currency = 0;
				suo.setImageResource(R.drawable.jiesuo);
			}
		}
	}
}
