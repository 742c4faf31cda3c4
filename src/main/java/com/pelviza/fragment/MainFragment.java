package com.pelviza.fragment;

import com.pelviza.R;

import org.androidannotations.annotations.EFragment;

/**
 * 首页：各学习内容的入口
 */
@EFragment(R.layout.main_fragment_view)
public class MainFragment extends BaseFragment {
}
