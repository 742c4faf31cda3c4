/*
 * Shows the questions of one paper one at a time in a WebView, with previous and next paging, a
 * progress counter, an analysis button and a collect button. onCreate reads the paper id and title
 * from the Intent, and get() asks the config to fetch that paper's question id list. getIDList
 * turns the result into list and loads the first question. now_num is a 1-based position shared by
 * paging, collecting, analysis and the icon update, so list.get(now_num - 1) is always the current
 * question.
 */
package com.pelviza.activity.yuwen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.BaseListResult;
import com.pelviza.util.bean.ChongCiIDListBean;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.chongci2_view)
public class ChongCi2Activity extends BaseActivity{
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView left_ti;
	@ViewById
	TextView right_ti;
	@ViewById
	TextView title_text;
	@ViewById
	TextView right_title_text;
	@ViewById
	TextView jindu;
	@ViewById
	ImageView image;
	@ViewById
	RelativeLayout shoucang;
	@ViewById
	WebView webview;
	@ViewById
	LinearLayout select_view;
	@ViewById
	ProgressBar my_progress;
	private String title_name;
	/**
	 * 1-based index of the shown question; it moves only between 1 and max_num.
	 */
	private int now_num = 1;
	/**
	 * Question count, set from the result size in getIDList, or 0 when the data is null.
	 */
	private int max_num = 1;
	private int min_num = 1;
	List<ChongCiIDListBean> list = new ArrayList<ChongCiIDListBean>();
	/**
	 * 0-based positions collected during this screen's life, checked before the per-question flag
	 * so a repeat tap does not post again.
	 */
	List<Integer> collectedIndexes = new ArrayList<Integer>();
	/**
	 * Set only by getIDList; while false, analysis and collect show a toast instead of touching
	 * list.
	 */
	boolean hasQuestions = false;
	private LZDialog dialog;
	private int questionid;
	private int collectionFlag;
	private int currency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		questionid = intent.getIntExtra("questionid", 0);
		collectionFlag = intent.getIntExtra("collectionFlag", 0);
		title_name = intent.getStringExtra("name");
		collectedIndexes.clear();
	}

	@AfterViews
	@UiThread
	void get() {
		// questionid is 0 when the Intent carried no "questionid" extra.
		m_application.getConfig().getQuestionIdList(m_context, mQueue, questionid);
	}

	// 设置页面顶部的名称
	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText(title_name + "");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	@Click(R.id.jiexi)
	void jiexi() {
		if (hasQuestions) {
			Utils.startActivity(m_context, KaoDian5Activity_.class, "questionid", list.get(now_num - 1).getQuestionId());
		} else {
			Utils.setToast(m_context, "暂无题目");
		}
	}

	@Click(R.id.shoucang)
	void shouCang() {
		// The session record is checked first, then the question's own collectionFlag; only a flag
		// of 0 posts, records the index, sets the flag to 1 locally and refreshes the icon.
		for (int i : collectedIndexes) {
			if (now_num - 1 == i) {
				Utils.setToast(m_context, "已收藏");
				return;
			}
		}
		if (hasQuestions) {
			if (now_num - 1 < list.size()) {
				if (list != null && list.get(now_num - 1) != null && list.get(now_num - 1).getCollectionFlag() == 1) {
					Utils.setToast(m_context, "已收藏");
				} else if (list != null && list.get(now_num - 1) != null && list.get(now_num - 1).getCollectionFlag() == 0) {
					m_application.getConfig().postCollectionQuestion(m_context, mQueue, list.get(now_num - 1).getQuestionId(), BaseConfig.YUWEN_SUBID);
					collectedIndexes.add(now_num - 1);
					list.get(now_num - 1).setCollectionFlag(1);
					inFlag();
				}
			}
		} else {
			Utils.setToast(m_context, "暂无题目");
		}
	}

	public void getIDList(BaseListResult bean) {
		List<Map<String, Object>> data = bean.getData();
		// data.size() becomes the question count, so paging stops at the last entry returned.
		max_num = data != null ? data.size() : 0;
		if (data != null && max_num > 0) {

			select_view.setVisibility(View.VISIBLE);
			hasQuestions = true;
			for (int i = 0; i < max_num; i++) {
				ChongCiIDListBean c = new ChongCiIDListBean();
				Map<String, Object> map = data.get(i);
				c.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
				c.setSortNo(Utils.DoubleToInt(map.get("sortNo")));
				c.setCollectionFlag(Utils.DoubleToInt(map.get("collectionFlag")));
				list.add(c);
			}
			// The first entry is loaded, matching now_num's starting value of 1.
			setWebView(list.get(0).getQuestionId());
			inFlag();
			setJinDuText();
		} else {
			hasQuestions = false;
			Utils.setToast(m_context, "暂无题目");
			select_view.setVisibility(View.GONE);
		}
	}

	private void inFlag() {
		// Flag 0 and flag 1 pick different drawables; any other value leaves the icon as it was.
		if (list.get(now_num - 1).getCollectionFlag() == 0) {
			image.setImageResource(R.drawable.shoucangciti);
		} else if (list.get(now_num - 1).getCollectionFlag() == 1) {
			image.setImageResource(R.drawable.shoucang2);
		}
	}

	@Click(R.id.right_ti)
	void right_ti() {
		if (now_num > 0) {
			// With max_num 5, now_num 4 moves to 5, while now_num 5 shows the toast and stays.
			if (now_num < max_num) {
				now_num++;
				setWebView(list.get(now_num - 1).getQuestionId());
				setJinDuText();
				inFlag();
			}else{
				Utils.setToast(m_context, "没有更多题目了");
			}
		}
	}

	@Click(R.id.left_ti)
	void left_ti() {
		if (now_num > 0) {
			// Stops at position 1, the mirror of the upper bound in right_ti.
			if (now_num > 1) {
				now_num--;
				setWebView(list.get(now_num - 1).getQuestionId());
				setJinDuText();
				inFlag();
			}else{
				Utils.setToast(m_context, "没有更多题目了");
			}
		}
	}

	@UiThread
	void setJinDuText() {
		jindu.setText(now_num + "/" + max_num);
		my_progress.setProgress(now_num);
		my_progress.setMax(max_num);
	}

	private void setWebView(int questionid) {
		BaseConfig.showDialogNoDie(m_context);
		Map<String, String> hearder = new HashMap<>();
		// "Token" is joined to the token with no separator; postExamPaperUnlock builds the same
		// header.
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(m_application.getHost() + "/tsQuestionInfo/api/getQuestionInfo?questionid=" + questionid + "&userid=" + StaticData.UserId,hearder);
		webview.getSettings().setJavaScriptEnabled(true);
		// A new client is set on every load; it keeps link taps inside this WebView and cancels
		// the dialog opened at the start of setWebView once a page finishes.
		webview.setWebViewClient(new WebViewClient() {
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
}
