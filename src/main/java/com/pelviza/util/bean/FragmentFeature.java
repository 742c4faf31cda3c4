/*
 * A fragment that shows one fixed layout resource, given at construction, as one page of a feature
 * intro pager.
 */
package com.pelviza.util.bean;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能介绍的一页：显示给定的布局
 */
public class FragmentFeature extends Fragment {
	private int layoutRes;

	public FragmentFeature(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(layoutRes, container, false);
	}
}
