/*
 * Hosts a tabbed view of collected questions: a ViewPager of three fragments with a
 * ViewPagerIndicator bound to it as the tab strip. onCreate registers the screen with the
 * application's activity manager and opens a Volley queue. After views are injected, initData
 * builds the fragments, hands them to the adapter and links the indicator at the first tab. Both
 * back clicks pop this screen through the same manager, and onDestroy stops its own queue and each
 * tab's queue.
 */
package com.pelviza.activity.sc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelviza.R;
import com.pelviza.application.MyApplication;
import com.pelviza.fragment.BaseFragment;
import com.pelviza.utils.ViewPagerIndicator;
import com.pelviza.utils.adapter.ScFragmentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.sc_view)
public class ScActivity extends FragmentActivity {

	@ViewById
	Button left_title_button; 
	@ViewById
	TextView title;
	@ViewById
	TextView title_text;

	private View view;
	@ViewById
	ViewPagerIndicator id_indicator;
	@ViewById
	ViewPager id_vp;
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	/**
	 * Tab titles by index. Their order must match the order fragments are added in initDatas,
	 * since indicator and pager line up by position.
	 */
	private List<String> mDatas = Arrays.asList("语文", "数学", "英语");
	Handler handler = new Handler();
	public Context m_context = this;
	public Activity activity = this;
	 public RequestQueue mQueue;
	 public MyApplication m_application;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_application = (MyApplication) this.getApplication();
	 	m_application.activity_manager.pushOneActivity(activity);
	 	// Created here and stopped in onDestroy, so the queue lives exactly as long as the
	 	// activity.
	 	mQueue = Volley.newRequestQueue(m_context);
	}

	
	@AfterViews
	void initData() {
		// Must run before the adapter is built, because the adapter is handed mTabContents and
		// would otherwise page over an empty list.
		initDatas();
		id_indicator.setTabItemTitles(mDatas);
		ScFragmentAdapter mAdapter = new ScFragmentAdapter(getSupportFragmentManager(), mTabContents);
		id_vp.setAdapter(mAdapter);
		// Bound after setAdapter so the indicator sees a pager that already has pages; 0 selects
		// the first tab.
		id_indicator.setViewPager(id_vp, 0);
	}
	
	@AfterViews
	void setTitleText(){
		if (title != null) {
			title.setText("收藏列表");
		}
	}
	
	@Click(R.id.left_title_button)
	void Back() {
		  m_application.activity_manager.popOneActivity(activity);
	}
	
	@Click(R.id.left_text)
	void Back1() {
		  m_application.activity_manager.popOneActivity(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
		// The tabs' queues too: a tab that was never shown is never destroyed.
		for (Fragment tab : mTabContents) {
			((BaseFragment) tab).mQueue.stop();
		}
	}

	private void initDatas() {
		// Clearing first keeps the list at three tabs if this runs again, instead of growing to
		// six.
		mTabContents.clear();

		ScYuwenFragment yu = new ScYuwenFragment();
		yu.setContext(m_context);
		mTabContents.add(yu);
		ScShuxueActivity shu = new ScShuxueActivity();
		shu.setContext(m_context);
		mTabContents.add(shu);
		ScYingyuActivity waiyu = new ScYingyuActivity();
		waiyu.setContext(m_context);
		mTabContents.add(waiyu);
	}

}
