/*
 * Shows the explanation page for the key point whose pointid comes from the launching intent,
 * loaded into a WebView with an Authorization header. A loading dialog is opened before the load
 * and closed in onPageFinished. The confirm button opens EngKaoDian3Activity_ with the same
 * pointid.
 */
package com.pelviza.activity.english;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.config.BaseConfig;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.kaodian2_view)
public class EngKaoDian2Activity extends BaseActivity {
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView title_text, right_title_text;
	@ViewById
	WebView webview;
	private int pointid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the extra is missing; the value is then used in the URL and passed
		// on to the next screen.
		pointid = getIntent().getIntExtra("pointid", 0);
	}

	/**
	 * The Authorization header goes only with this first load; links followed later through
	 * shouldOverrideUrlLoading are loaded without it.
	 */
	@AfterViews
	@UiThread
	void get() {
		BaseConfig.showDialogNoDie(m_context);
		Map<String, String> hearder = new HashMap<String, String>();
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(m_application.getHost()
				+ "/tsKeyPoint/api/getKeyPointInfo" + "?pointid="
				+ pointid + "&userid=" + StaticData.UserId, hearder);
		System.out.println("URL:" + m_application.getHost()
				+ "/tsKeyPoint/api/getKeyPointInfo");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view keeps navigation inside this screen instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the dialog opened at the start of get; this also runs for every later
				// page that finishes loading.
				BaseConfig.cancelDialog();
			}
		});
	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("考点权威解读");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}
	@Click(R.id.btn_websure)
	void button(){
		Utils.startActivity(m_context, EngKaoDian3Activity_.class,"pointid",pointid);
	}
}
