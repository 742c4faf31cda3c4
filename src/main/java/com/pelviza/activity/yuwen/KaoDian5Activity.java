/*
 * Shows the analysis page for one question in a WebView. questionid is taken from the intent in
 * onCreate, and get() loads the analysis URL with an Authorization header. In-page links stay
 * inside the same WebView, and the back button pops the activity through the application's
 * activity manager.
 */
package com.pelviza.activity.yuwen;

import android.annotation.SuppressLint;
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
public class KaoDian5Activity extends BaseActivity {

	@ViewById
	WebView webview;
	@ViewById
	TextView title_text, right_title_text;
	@ViewById
	ImageButton left_title_button;
	
	/**
	 * Defaults to 0 when the starter omits the extra. KaoDian4Activity always passes it.
	 */
	private int questionid;


	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	questionid = intent.getIntExtra("questionid", 0);
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	@UiThread
	void get() {

		// Load the answer analysis page with the auth token header
		Map hearder = new HashMap<String, String>();
		// The token header travels only with this initial load. Pages reached through
		// shouldOverrideUrlLoading are requested without it.
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(m_application.getHost()
				+ "/tsQuestionInfo/api/getQuestionAnalysis?questionid="+questionid, hearder);
		System.out.println("URL:"+m_application.getHost()
				+ "/tsKeyPoint/api/getKeyPointInfo");
		WebSettings webSettings =  webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading into this view keeps every followed link inside the
				// WebView.
				view.loadUrl(url);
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
