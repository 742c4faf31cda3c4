/*
 * Pager adapter for the favourites subject tabs; it only passes the fragment list to
 * FragmentGroupAdapter.
 */
package com.pelviza.utils.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 收藏列表各科目标签的适配器：每页为列表中的一个 Fragment
 */
public class ScFragmentAdapter extends FragmentGroupAdapter {

	public ScFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
