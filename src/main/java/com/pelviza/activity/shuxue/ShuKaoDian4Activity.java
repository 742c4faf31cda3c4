/*
 * Shows one question in a web view and handles its lock icon, unlocking, favouriting and the move
 * to its analysis screen. The intent extras read in onCreate drive the screen: closeFlag and
 * currency set the lock icon and whether jiexi asks for payment, and collectionFlag decides
 * whether favouriting sends a request. setJieSuo handles an unlock result, offering a top-up on
 * code 1603 or clearing currency on code 0 so that later jiexi taps open ShuKaoDian5Activity
 * directly.
 */
package com.pelviza.activity.shuxue;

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

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.pay.PayOneActivity_;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.Result;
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

@EActivity(R.layout.kaodian4_view)
public class ShuKaoDian4Activity extends BaseActivity {
	@ViewById
	TextView title_text;
	@ViewById
	WebView webview;
	@ViewById
	RelativeLayout shoucang;
	@ViewById
	ImageView suo;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView right_title_text;
	private int questionid;
	private int closeFlag;
	private int collectionFlag;
	private int currency;
	private LZDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent =getIntent();
		questionid = intent.getIntExtra("questionid", 0);
		closeFlag = intent.getIntExtra("closeFlag", 0);
		collectionFlag =intent.getIntExtra("collectionFlag", 0);
		currency =intent.getIntExtra("currency", 0);
	}

	@AfterViews
	@UiThread
	void get() {
			// Locked only when closeFlag is 1 and a price is set; closeFlag 1 with currency 0
			// shows the unlocked icon.
			if (closeFlag ==1&&currency!=0) {
				suo.setImageResource(R.drawable.suo);
			} else {
				suo.setImageResource(R.drawable.jiesuo);
			}

		Map<String, String> hearder = new HashMap<String, String>();
		// The token follows the word Token with no separator, the same header form
		// ShuKaoDian5Activity sends.
		hearder.put("Authorization", "Token"+StaticData.Token);
		webview.loadUrl(
				m_application.getHost()
				+ "/tsQuestionInfo/api/getQuestionInfo?" + "questionid="
				+ questionid +"&userid="+StaticData.UserId ,hearder);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// Returning true after loading the URL into the same view keeps followed links inside this
		// screen.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				webview.loadUrl(url);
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

	@Click(R.id.jiexi)
	void jiexi() {
		// Example: closeFlag 1 and currency 5 for a user who is not a big customer shows the
		// confirm dialog; a big customer, closeFlag 0 or currency 0 goes straight to the analysis
		// screen.
		if (!m_application.isBigcustomer() && closeFlag != 0 && currency != 0){
					if(currency!=0){
						// Any earlier dialog is cancelled first, so the dialog field refers to the
						// one on screen, which the button listeners and setJieSuo close.
						if (dialog != null) {
							dialog.cancel();
						}
						dialog =new LZDialog(m_context);
						dialog.setTitle_str("购买试题");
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
								// The dialog stays open while the unlock request runs; setJieSuo
								// cancels it on success.
								m_application.getConfig().postShuQuestionUnlock(m_context, mQueue,questionid,
										 m_application.getCurrentUser().getRolekey(),  currency);
							}
						});
					}

		} else {
			Utils.startActivity(m_context, ShuKaoDian5Activity_.class, "questionid", questionid);
		}
	}

	@Click(R.id.shoucang)
	void shouCang() {
		// The flag becomes 1 before the request is posted, so a second tap only shows the toast
		// whatever the request returns; values other than 0 and 1 do nothing.
		if(collectionFlag==0){
			collectionFlag=1;
			m_application.getConfig().postCollectionQuestion(m_context, mQueue, questionid, BaseConfig.SHUXUE_SUBID);
		}else if(collectionFlag==1){
			Utils.setToast(m_context, "已收藏");
		}
	}


	public void setJieSuo(Result bean) {
		if(bean!=null){
			// 1603 shows the server's description in a top-up dialog; result codes other than 1603
			// and 0 are ignored.
			if(bean.getResult()==1603){
				String str =bean.getDescription();
				if (dialog != null) {
					dialog.cancel();
				}
				dialog =new LZDialog(m_context);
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
						finish();
						Utils.startActivity(m_context, PayOneActivity_.class);
					}
				});
			}else if(bean.getResult()==0){
                 //购买成功
				if(dialog!=null){
					dialog.cancel();
				}
				 Utils.setToast(m_context,bean.getDescription());
				 // With currency at 0, the jiexi condition fails, so the next tap opens the
				 // analysis screen instead of asking again.
				 currency=0;
				 suo.setImageResource(R.drawable.jiesuo);
			}

		}
	}

}
