/*
 * Keeps a process-wide list of live activities in a lazily created singleton, so one screen can
 * finish others by class, all but one class, or all of them. Each finishing loop walks a copy of
 * the list, so the list can change while activities finish.
 */
package com.cyvorix.app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有存活的Activity，BaseActivity在onCreate中注册、在onDestroy中注销
 */
public class ActivityManager {

	private static ActivityManager instance;

	/**
	 * In registration order, so the last entry is the newest activity.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void register(Activity activity) {
		activities.add(activity);
	}

	public void unregister(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭该类的其它实例：最新注册的那个（即调用者）保留
	 */
	public void finishActivity(Class<?> cls) {
		// This takes two passes. The first finds the last match in registration order, and the
		// second finishes every other match. With no match, nothing is finished.
		Activity newest = null;
		for (Activity activity : activities) {
			if (activity.getClass() == cls) {
				newest = activity;
			}
		}
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass() == cls && activity != newest) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭除该类实例以外的所有Activity
	 */
	public void finishAllExcept(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass() != cls) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用：关闭所有Activity
	 */
	public void exitApp() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
