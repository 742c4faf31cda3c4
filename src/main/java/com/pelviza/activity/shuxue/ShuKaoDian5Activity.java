/*
 * Shows the analysis of the question whose id arrives in the intent extra, with a missing extra
 * giving id 0. It loads the page into a web view with the same Authorization header form as
 * ShuKaoDian4Activity and keeps clicked links inside that view.
 */
package com.pelviza.activity.shuxue;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.StaticData;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.kaodian5_view)
public class ShuKaoDian5Activity extends BaseActivity {
	@ViewById
	TextView title_text;
	@ViewById
	WebView webview;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView right_title_text;
	private int questionid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		questionid = intent.getIntExtra("questionid",0);
	}

	@AfterViews
	@UiThread
	void get() {
		Map<String, String> hearder = new HashMap<String, String>();
		hearder.put("Authorization", "Token"+StaticData.Token);
		// Only questionid goes into this query; unlike the question page, no userid is added.
		webview.loadUrl(
				m_application.getHost()
						+ "/tsQuestionInfo/api/getQuestionAnalysis?"
						+ "questionid=" + questionid,hearder);
		System.out.println("URL:" +m_application.getHost()
				+ "/tsKeyPoint/api/getKeyPointInfo");
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);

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
			title_text.setText("答案解析");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}
	
}
