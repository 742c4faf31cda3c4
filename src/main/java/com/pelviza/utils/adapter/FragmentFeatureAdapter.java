/*
 * Pager adapter for feature pages. The list is copied because a List<FragmentFeature> is not a
 * List<Fragment>, so later changes to the caller's list do not reach the adapter.
 */
package com.pelviza.utils.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelviza.util.bean.FragmentFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能介绍页的适配器：每页为列表中的一个 FragmentFeature
 */
public class FragmentFeatureAdapter extends FragmentGroupAdapter {

	public FragmentFeatureAdapter(FragmentManager fm, List<FragmentFeature> list) {
		super(fm, new ArrayList<Fragment>(list));
	}
}
