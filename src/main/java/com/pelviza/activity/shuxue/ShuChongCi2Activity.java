/*
 * Steps through a fetched list of question ids one at a time, showing each in a WebView with a
 * progress counter and a collect button. onCreate reads the set's questionid and title from the
 * intent. After the views are bound, get asks the config to fetch the id list, and getIDList fills
 * list from a BaseListResult. now_num is the 1-based current position, so list indexes are now_num
 * - 1, and max_num is the count. Left and right clicks move within 1..max_num and reload the page,
 * progress text and collect icon. Collecting posts to the server and marks the item locally at
 * once.
 */
package com.pelviza.activity.shuxue;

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
public class ShuChongCi2Activity extends BaseActivity  {
	// 题目进度
	private int now_num = 1;
	/**
	 * Starts at 1 and is overwritten by getIDList with the number of returned ids, or 0 when none
	 * arrive.
	 */
	private int max_num = 1;
	private int min_num = 1;

	@ViewById
	TextView jindu, title_text;
	@ViewById
	ImageView image;
	@ViewById
	WebView webview;
	@ViewById
	ProgressBar my_progress;
	@ViewById
	ImageButton left_title_button;
	// 标题文字，题目编号
	@ViewById
	TextView right_title_text, left_ti, right_ti;
	// 选择面板
	@ViewById
	LinearLayout select_view;

	// 收藏按钮
	@ViewById
	RelativeLayout shoucang;
	// 章节名称
	private String title_name;

	/**
	 * questionid from the launching intent selects which id list getShuQuestionIdList fetches.
	 */
	private int questionid,collectionFlag,currency;
	/**
	 * getIDList appends to this list without clearing it.
	 */
	List<ChongCiIDListBean> list = new ArrayList<ChongCiIDListBean>();

	private LZDialog dialog;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra yields 0.
		questionid = intent.getIntExtra("questionid", 0);
		collectionFlag = intent.getIntExtra("collectionFlag", 0);
		title_name = intent.getStringExtra("name");
		// collectedIndexes holds 0-based indexes collected during this screen's lifetime.
		collectedIndexes.clear();
	}

	

	@AfterViews
	@UiThread
	void get(){
		m_application.getConfig().getShuQuestionIdList(m_context, mQueue, questionid);
	}
	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			// If the "name" extra is missing, title_name is null and the concatenation shows the
			// text "null".
			title_text.setText(title_name + "");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	@Click(R.id.jiexi)
	void jiexi() {
		// hasQuestions is true only after a non-empty id list arrived, so list.get is not reached on an
		// empty list.
		if(hasQuestions)
			Utils.startActivity(m_context, ShuKaoDian5Activity_.class, "questionid", list.get(now_num - 1).getQuestionId());
		else
			Utils.setToast(m_context, "暂无题目");
	}

	@Click(R.id.shoucang)
	void shouCang() {
		// A question collected in this screen is caught here first; for example, collecting on
		// question 3 stores index 2.
		for(int i:collectedIndexes){
			if((now_num - 1)==i){
				Utils.setToast(m_context, "已收藏");
				return;
			}
		}
		if(hasQuestions){
			if(list != null && list.get(now_num - 1) !=null
					&& list.get(now_num - 1).getCollectionFlag() == 1){
				Utils.setToast(m_context, "已收藏");
			}else if(list != null && list.get(now_num - 1) !=null
					&& list.get(now_num - 1).getCollectionFlag() == 0){
				// The local flag and icon are updated immediately after posting, without waiting
				// for the server's reply.
				m_application.getConfig().postCollectionQuestion(m_context, mQueue, list.get(now_num - 1).getQuestionId(), BaseConfig.SHUXUE_SUBID);
				//收藏
				collectedIndexes.add(now_num - 1);
				list.get(now_num - 1).setCollectionFlag(1);
				inFlag();
			}
		}else{
			Utils.setToast(m_context, "暂无题目");
			select_view.setVisibility(View.GONE);
		}
	}
	boolean hasQuestions = false;

	List<Integer>collectedIndexes = new ArrayList<Integer>();
	
	public void getIDList(BaseListResult bean){
		List<Map<String, Object>> data = bean.getData();
		 // For example, five entries give max_num 5, load the first question, and show "1/5".
		 max_num = data == null ? 0 : data.size();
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
			// now_num is not reset here; it relies on its initial value of 1.
			setWebView(list.get(0).getQuestionId());
			setJinDuText();
			inFlag();
		}else{
			hasQuestions = false;
			Utils.setToast(m_context, "暂无题目");
			select_view.setVisibility(View.GONE);
		}
	}
	private void inFlag(){
		// Flag 0 shows the outline icon and 1 the filled icon; any other value leaves the image
		// unchanged.
		if(list.get(now_num - 1).getCollectionFlag() == 0){
			image.setImageResource(R.drawable.shoucangciti);
		}else if(list.get(now_num - 1).getCollectionFlag() == 1){
			image.setImageResource(R.drawable.shoucang2);
		}
	}

	@Click(R.id.right_ti)
	void right_ti() {
		if (now_num > 0) {
			// With no questions max_num is 0, so this test fails and list.get is never reached; at
			// the last question, e.g. 5 of 5, a toast is shown instead.
			if (now_num < max_num) {
				now_num++;
				setWebView(list.get(now_num - 1).getQuestionId());
				setJinDuText();
				inFlag();
			} else {
				Utils.setToast(m_context, "没有更多题目了");
			}
		}
	}
	
	@Click(R.id.left_ti)
	void left_ti() {
		if (now_num > 0) {
			// Stops at the first question, since now_num never goes below 1.
			if (now_num > 1) {
				now_num--;
				setWebView(list.get(now_num - 1).getQuestionId());
				setJinDuText();
				inFlag();
			} else {
				Utils.setToast(m_context, "没有更多题目了");
			}
		}
	}
	
	@UiThread
	void setJinDuText(){
		jindu.setText(now_num + "/" + max_num);
		my_progress.setProgress(now_num);
		my_progress.setMax(max_num);
	}
	
	private void setWebView(int questionid) {
		Map<String, String> hearder = new HashMap<String, String>();
		hearder.put("Authorization", "Token" + StaticData.Token);
		// The Authorization header is sent only on this initial load.
		webview.loadUrl(m_application.getHost() + "/tsQuestionInfo/api/getQuestionInfo?questionid="+questionid+"&userid=" + StaticData.UserId, hearder);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links followed inside the page load in the same WebView through loadUrl(url),
				// which adds no Authorization header.
				view.loadUrl(url);
				return true;
			}
		});
	}


}
