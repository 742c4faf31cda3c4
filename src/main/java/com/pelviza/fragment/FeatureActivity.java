/*
 * Shows three feature pages in a swipeable pager with a circle indicator, then moves on to
 * SelectTypeActivity_ on start. All setup happens in prev, which locks the screen to portrait and
 * registers the activity with the shared activity manager. It also builds one FragmentFeature per
 * layout in PAGE_RES; the other lifecycle hooks are empty.
 */
package com.pelviza.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.zuv.android.ui.ViewRenderFragmentActivity;

import com.pelviza.R;
import com.pelviza.activity.SelectTypeActivity_;
import com.pelviza.application.MyApplication;
import com.pelviza.util.bean.FragmentFeature;
import com.pelviza.utils.CirclePageIndicator;
import com.pelviza.utils.adapter.FragmentFeatureAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureActivity extends ViewRenderFragmentActivity {
	private final static Logger logger = LoggerFactory
			.getLogger(FeatureActivity.class);
	private MyApplication m_application;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private CirclePageIndicator mIndicator;
	/**
	 * The pager shows its pages in the order of this array, so adding a layout here adds a page.
	 */
	private int[] PAGE_RES = { R.layout.fragment_layout_feature1,
			R.layout.fragment_layout_feature2, R.layout.fragment_layout_feature3 };

	@Override
	public void find() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void bind() {
	}

	@Override
	public void rend() {
	}

	@Override
	public void post() {
	}
	
	/**
	 * The View parameter fits a layout onClick handler. After 100 ms it opens the type selection
	 * and finishes this activity, so Back does not return to the feature pages.
	 */
	public void procStart(View v) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(FeatureActivity.this, SelectTypeActivity_.class);
				FeatureActivity.this.startActivity(intent);
				FeatureActivity.this.finish();
			}
		}, 100);
	}

	@Override
	public void prev(Bundle savedInstanceState) {
		// 固定竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_feature);
		logger.info("prev");
		
		m_application = (MyApplication) getApplication();
		m_application.activity_manager.pushOneActivity(this);
		
		List<FragmentFeature> pages = new ArrayList<FragmentFeature>();
		for (int i : PAGE_RES) {
			pages.add(new FragmentFeature(i));
		}
		mIndicator = (CirclePageIndicator) findViewById(R.id.id_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_pager);
		mAdapter = new FragmentFeatureAdapter(getSupportFragmentManager(), pages);
		
		mViewPager.setAdapter(mAdapter);
	    // Attached after setAdapter, so the indicator starts at page 0 of a pager that already
	    // holds its pages.
	    mIndicator.setViewPager(mViewPager,0);
	}

}
