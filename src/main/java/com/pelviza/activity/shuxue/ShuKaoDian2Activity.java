/*
 * Shows the server's explanation page for one key point in a WebView and opens a follow-up screen
 * for the same point. onCreate reads pointid from the intent, and get then loads the page with it,
 * sending a token in the Authorization header. A blocking dialog is shown before the load and
 * cancelled when a page finishes. The bottom button passes pointid on to ShuKaoDian3Activity_.
 */
package com.pelviza.activity.shuxue;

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
public class ShuKaoDian2Activity extends BaseActivity{

    @ViewById
    ImageButton left_title_button;
    @ViewById
    TextView right_title_text;
    @ViewById
    TextView title_text;
    @ViewById
    WebView webview;

    /**
     * 0 when the intent has no "pointid" extra.
     */
    private int pointid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pointid = getIntent().getIntExtra("pointid", 0);
    }

    @AfterViews
    @UiThread
    void get() {
        BaseConfig.showDialogNoDie(m_context);

        Map<String, String> hearder = new HashMap<String, String>();
        hearder.put("Authorization", "Token" + StaticData.Token);
        // The Authorization header goes only with this first load; links followed later through
        // shouldOverrideUrlLoading are loaded without it.
        webview.loadUrl(m_application.getHost() + "/tsKeyPoint/api/getKeyPointInfo?pointid=" + pointid + "&userid=" + StaticData.UserId, hearder);
        System.out.println("URL:"+m_application.getHost() + "/tsKeyPoint/api/getKeyPointInfo");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Loading the link here and returning true keeps navigation inside this WebView.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page that finishes, including links followed later, and cancels
                // the dialog that get showed.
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
    @Click(R.id.bottom_button)
    void button() {
        Utils.startActivity(m_context, ShuKaoDian3Activity_.class, "pointid", pointid);
    }

}
