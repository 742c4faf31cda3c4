/*
 * Base screen that the other screens here extend: on creation it registers itself with the
 * application's activity manager and opens a Volley request queue, which subclasses pass to their
 * network calls.
 */
package com.pelviza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelviza.application.MyApplication;

public class BaseActivity extends Activity {
	public Context m_context = this;
	public Activity activity = this;
	public MyApplication m_application;

	public RequestQueue mQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_application = (MyApplication) getApplication();
		m_application.activity_manager.pushOneActivity(activity);
		mQueue = Volley.newRequestQueue(m_context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue's threads end with the screen.
		mQueue.stop();
	}

}
