/*
 * Shows a question's analysis page in a WebView. The page is loaded from the server with an
 * Authorization header built from StaticData.Token, and its URL uses the questionid extra read in
 * onCreate. onCreate runs before the AndroidAnnotations @AfterViews methods, so questionid is
 * already set when get() builds the URL; a missing extra gives 0. Links tapped inside the page
 * load in the same WebView.
 */
package com.pelviza.activity.english;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 听力答案与听力材料
 */

@EActivity(R.layout.kaodian5_view)
public class TingLi3Activity extends BaseActivity {

	@ViewById
	WebView webview;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView title_text, right_title_text;

	private int questionid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		questionid = intent.getIntExtra("questionid", 0);
	}

	@AfterViews
	@UiThread
	void get() {
		
		Map<String, String> hearder = new HashMap<String, String>();
		hearder.put("Authorization", "Token" + StaticData.Token);
		
		webview.loadUrl(m_application.getHost()
				+ "/tsQuestionInfo/api/getQuestionAnalysis?questionid="+questionid
				, hearder);
		
		System.out.println("URL:"
				+ m_application.getHost() + "/tsKeyPoint/api/getKeyPointInfo");
		
		webview.getSettings().setJavaScriptEnabled(true);
		
		// Returning true after loadUrl keeps every tapped link inside this WebView instead of
		// handing it to another app.
		webview.setWebViewClient(new WebViewClient() {   
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
                view.loadUrl(url);   
                return true;   
            }   
        });	
	}
	
	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("答案与听力材料");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		finish();
	}

}
