/*
 * Pager adapter for the main screen's tabs; it only passes the fragment list to
 * FragmentGroupAdapter.
 */
package com.pelviza.utils.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 主页各标签的适配器：每页为列表中的一个 Fragment
 */
public class FragmentAdapter extends FragmentGroupAdapter {

	public FragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
