/*
 * Loads the answer analysis page for the question id from the launching intent into a WebView,
 * sending the same token header as the question page. Tapping the title_text view closes the
 * screen.
 */
package com.pelviza.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
public class EngKaoDian5Activity extends BaseActivity {
	@ViewById
	TextView title_text;
	@ViewById
	TextView title;
	@ViewById
	TextView right_title_text;
	@ViewById
	WebView webview;
	private int questionid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to 0 when the launching intent has no "questionid" extra.
		questionid = intent.getIntExtra("questionid", 0);
	}

	@AfterViews
	@UiThread
	void get() {
		Map<String, String> hearder = new HashMap<String, String>();
		hearder.put("Authorization", "Token" + StaticData.Token);
		// Unlike the question page, this URL carries no user id, only the question id.
		webview.loadUrl(m_application.getHost()
				+ "/tsQuestionInfo/api/getQuestionAnalysis?questionid="
				+ questionid, hearder);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps followed links inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
	}
	@AfterViews
	void setTitleText() {
		if (title != null) {
			title.setText("答案解析");
		}
	}
	@Click(R.id.title_text)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);

	}
}
