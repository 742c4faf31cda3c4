/*
 * Shows the analysis page for the question given in the questionid extra in a WebView, sending the
 * stored token as an Authorization header, and titles the screen from the type extra.
 */
package com.pelviza.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.config.BaseConfig;
import com.pelviza.utils.StaticData;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.kaodian5_view)
public class EngYueDu3Activity extends BaseActivity {

	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView right_title_text;
	@ViewById
	TextView title_text;
	@ViewById
	WebView webview;

	private int questionid;
	private String activity_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra defaults to 0, which is then sent as the questionid.
		questionid = intent.getIntExtra("questionid", 0);
		activity_type = intent.getStringExtra("type");
	}

	@AfterViews
	@UiThread
	void get() {
		// Closed in onPageFinished once the page has loaded.
		BaseConfig.showDialogNoDie(m_context);

		Map<String, String> hearder = new HashMap<String, String>();
		hearder.put("Authorization", "Token" + StaticData.Token);
		
		
		// Unlike the detail page, only questionid goes in the query. The header value is Token
		// followed directly by the token.
		webview.loadUrl(m_application.getHost()+"/tsQuestionInfo/api/getQuestionAnalysis?questionid="+questionid,hearder);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links load in this same WebView, and returning true keeps any other app
				// from handling them.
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
			// type must be present or this throws. Values other than yuedu and xiezuo leave the
			// title as laid out.
			if(activity_type.equals("yuedu")){
				title_text.setText("解析与导读");
			}else if(activity_type.equals("xiezuo")){
				title_text.setText("解题指导与参考范文");
			}
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	
}
