/*
 * A row of equal-width text tabs, one per title, that tracks a ViewPager: clicking a tab moves the
 * pager, and page changes recolour the tabs. setTabItemTitles builds the tabs and setViewPager
 * links them, and tab clicks rely on setViewPager having run.
 */
package com.pelviza.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 标签栏：每个标题一个标签，跟随 ViewPager 标出当前页
 */
public class ViewPagerIndicator extends LinearLayout {
	private static final int COLOR_NORMAL = Color.parseColor("#9E9E9E");
	private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
	private ViewPager viewPager;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			// Width 0 with weight 1 shares the row equally among the tabs.
			tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			tab.setGravity(Gravity.CENTER);
			tab.setText(titles.get(i));
			tab.setTextColor(COLOR_NORMAL);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			addView(tab);
		}
	}

	public void setViewPager(ViewPager pager, int position) {
		viewPager = pager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		viewPager.setCurrentItem(position);
		// Called directly because setCurrentItem to the page already shown fires no
		// onPageSelected.
		selectTab(position);
	}

	private void selectTab(int position) {
		// Every child is cast to TextView, so only setTabItemTitles should add children.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
