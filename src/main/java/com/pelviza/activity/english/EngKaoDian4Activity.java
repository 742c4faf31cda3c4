/*
 * Shows one question in a WebView, together with a lock icon and a collect button. The state comes
 * from four intent extras set by the list screen. The "analysis" button opens the answer screen
 * for free, accessible or big-customer questions. For any other question it first asks to spend
 * coins on an unlock. The unlock outcome is applied through setJieSuo, which can clear the price
 * or send the user to payment. Collecting posts to the server and flips collectionFlag, rolling it
 * back on failure; inFlag keeps the icon in step with the flag.
 */
package com.pelviza.activity.english;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

@EActivity(R.layout.kaodian4_view)
public class EngKaoDian4Activity extends BaseActivity {
	@ViewById
	TextView title_text;
	@ViewById
	ImageButton left_title_button;

	@ViewById
	TextView right_title_text;
	@ViewById
	WebView webview;
	@ViewById
	ImageView suo;
	
	@ViewById
	RelativeLayout shoucang;
	@ViewById
	ImageView sou_image;
	/**
	 * Each value defaults to 0 when its extra is absent; closeFlag and currency together decide
	 * the lock state, and setJieSuo sets currency to 0 after a successful unlock.
	 */
	private int questionid, closeFlag, collectionFlag, currency;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		questionid = intent.getIntExtra("questionid", 0);
		closeFlag = intent.getIntExtra("closeFlag", 0);
		collectionFlag = intent.getIntExtra("collectionFlag", 0);
		currency = intent.getIntExtra("currency", 0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		inFlag();
	}
	@AfterViews
	@UiThread
	void get() {
		// The question counts as locked only when closeFlag is 1 and the price is non-zero:
		// closeFlag 1 with currency 5 shows the lock, while closeFlag 1 with currency 0 shows it
		// unlocked.
		if (closeFlag == 1 && currency != 0) {// 锁
			suo.setImageResource(R.drawable.suo);
		} else {
			suo.setImageResource(R.drawable.jiesuo);// 解锁
		}
		Map<String, String> hearder = new HashMap<String, String>();
		// The header value is "Token" followed directly by the stored token, with the question id
		// and user id as query parameters.
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(m_application.getHost()
				+ "/tsQuestionInfo/api/getQuestionInfo?questionid="
				+ questionid + "&userid=" + StaticData.UserId, hearder);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Returning true after loadUrl keeps tapped links inside this WebView instead of handing
		// them to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
	/**
	 * Only one dialog is tracked; each path cancels the previous one before building a new one.
	 */
	private LZDialog dialog;
	@Click(R.id.jiexi)
	void jiexi() {
		// Opens the analysis directly for big customers, unlocked questions or zero-price
		// questions; any other question gets a purchase prompt.
		if (m_application.isBigcustomer() || closeFlag == 0 || currency == 0) {// 开锁
			Intent intent = new Intent(m_context, EngKaoDian5Activity_.class);
			intent.putExtra("questionid", questionid);
			startActivity(intent);
		} else if (currency != 0) {
			if (dialog != null) {
				dialog.cancel();
			}
			dialog = new LZDialog(m_context);
			dialog.setTitle_str("购买试题");
			// With currency 5, for example, the prompt asks the user to confirm spending 5 coins.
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
					// Sends the unlock with the user's role key and the price; this listener does
					// not dismiss the dialog, and setJieSuo cancels it on success.
					m_application.getConfig().postEngQuestionUnlock(m_context, mQueue, questionid, m_application.getCurrentUser().getRolekey(), currency);
				}
			});
		}
	}
	@Click(R.id.shoucang)
	void shouCang() {
		// The flag is set before the request, so further taps while it is pending reach the
		// "already collected" toast; the response handlers reset it to 0 on failure.
		if (collectionFlag == 0) {
			collectionFlag = 1;
			postCollectionQuestion(m_context, mQueue, questionid, BaseConfig.ENGLISH_SUBID);
		} else if (collectionFlag == 1) {
			Utils.setToast(m_context, "已收藏");
		}
	}
	
	/**
	 * Posts the collect request as JSON with question, user and subject ids, showing a blocking
	 * progress dialog until a response or a network error arrives.
	 */
	public void postCollectionQuestion(final Context context,
			RequestQueue queue, final int questionid, int subid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("questionid", questionid);
		map.put("userid", StaticData.UserId);
		map.put("subid", subid);
		BaseConfig.showDialogNoDie(m_context);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST,
				m_application.getHost()
						+ "/tsCollection/api/collectionQuestion",
				new JSONObject(map), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						Result bean = gson.fromJson(response.toString(),
								Result.class);
						BaseConfig.cancelDialog();
						// A result of 0 means success and refreshes the icon through inFlag; any
						// other code restores the flag and shows the server's description.
						if (bean.getResult() == 0) {
							Utils.setToast(context, "收藏成功");
							inFlag();
						} else {
							collectionFlag = 0;
							Utils.setToast(context, bean.getDescription()
									.toString());
						}
						// Every parsed response, successful or not, has its result code passed to
						// pushOutOfApp.
						ErrorListenerUtils.pushOutOfApp(bean.getResult(),
								context, m_application);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the flag is rolled back silently, with no toast.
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
	 * Applies the unlock reply. Code 1603 opens an insufficient-balance dialog with a recharge
	 * option. Code 0 records the unlock. Any other code, or a null bean, changes nothing.
	 */
	public void setJieSuo(Result bean) {
		if (bean != null) {
			if (bean.getResult() == 1603) {
				String content = bean.getDescription();
				if (dialog != null) {
					dialog.cancel();
				}
				dialog = new LZDialog(m_context);
				dialog.setTitle_str("余额不足");
				dialog.setContent_str(content);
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
						// This screen is closed before the payment screen starts, so it is not
						// left beneath it.
						finish();
						Utils.startActivity(m_context,
								PayOneActivity_.class);
					}
				});
			} else if (bean.getResult() == 0) {
				if (dialog != null) {
					dialog.cancel();
				}
				Utils.setToast(m_context, bean.getDescription());
				// Setting currency to 0 makes later analysis taps open the answer directly and
				// matches the unlocked icon set below.
				currency = 0;
				suo.setImageResource(R.drawable.jiesuo);
			}
		}
	}
	
	/**
	 * Sets the collect icon from collectionFlag; values other than 0 or 1 leave the icon as it is.
	 */
	private void inFlag() {
		if (collectionFlag == 0) {
			sou_image.setImageResource(R.drawable.shoucangciti);
		} else if (collectionFlag == 1) {
			sou_image.setImageResource(R.drawable.shoucang2);
		}
	}
}
