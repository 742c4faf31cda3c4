/*
 * One shared stack of open activities, created on the first getInstance call; activities are
 * pushed when opened and can be finished one at a time or all together.
 */
package com.pelviza.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的 Activity，便于关闭单个或全部
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushOneActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Finishes the activity and forgets it. */
	public void popOneActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			// Pops newest first, so activities finish in reverse of the order they were pushed.
			activityStack.pop().finish();
		}
	}
}
