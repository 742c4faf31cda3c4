/*
 * Shows a key-point page in a WebView for the pointid passed in the intent, or 0 if it is absent.
 * Once the views are bound, get shows a progress dialog and loads the host's getKeyPointInfo page
 * with pointid and the stored user id, sending an Authorization header built from the stored
 * token. The dialog is cancelled when a page finishes. The right title button opens
 * KaoDian3Activity_ with the same pointid.
 */
package com.pelviza.activity.yuwen;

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
public class KaoDian2Activity extends BaseActivity {

	@ViewById
	WebView webview;

	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView title_text, right_title_text;
	private int pointid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here, before the @AfterViews methods build the URL with it.
		pointid = getIntent().getIntExtra("pointid", 0);
	}

	@AfterViews
	@UiThread
	void get() {
		BaseConfig.showDialogNoDie(m_context);
		Map<String, String> hearder = new HashMap<String, String>();
		// The value is "Token" followed directly by the token, with no space.
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(
				m_application.getHost() + "/tsKeyPoint/api/getKeyPointInfo"
						+ "?pointid=" + pointid + "&userid=" + StaticData.UserId,
				hearder);
		System.out.println("URL:"+m_application.getHost() + "/tsKeyPoint/api/getKeyPointInfo");
		webview.getSettings().setJavaScriptEnabled(true);
		// Each followed link is loaded in this WebView with loadUrl(url), without the header map,
		// and returning true stops the default handling.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
			title_text.setText("考点权威解读");
		}
	}
	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	@Click(R.id.right_title_text)
	void button() {
		Utils.startActivity(m_context, KaoDian3Activity_.class, "pointid",
				pointid);

	}
}
