/*
 * Base for fragments that receive their context through setContext, which also fetches
 * MyApplication and creates a Volley request queue.
 */
package com.pelviza.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelviza.application.MyApplication;

/**
 * 
 * Fragment基类
 * 
 */
public class BaseFragment extends Fragment {
	public Activity activity = this.getActivity();
	public RequestQueue mQueue;  //请求队列
	public Context m_context;
	public MyApplication m_application;

	/**
	 * Must be called with an Activity before the view is built: the context is cast to Activity,
	 * and subclasses check m_context in onCreateView. Each call creates a new queue.
	 */
	public void setContext(Context context) {
		m_context = context;
		// 获得一个Application
		m_application  =  (MyApplication) ((Activity)m_context).getApplication();
		//获得队列
		mQueue = Volley.newRequestQueue(m_context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public FragmentActivity getFActivity() {
		return (FragmentActivity) m_context;
	}

}
