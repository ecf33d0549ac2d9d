/*
 * Keeps a process-wide list of activities so that killAll can finish every live one at once. Weak
 * references mean the list never holds a destroyed activity in memory. Every method is
 * synchronized on the class.
 */
package com.obtelor.superstock.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录创建过的 Activity，killAll 时全部关闭。
 */
public class ActivityFactory {

	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized void activityCreate(Activity activity) {
		// Dead or destroyed entries are dropped before the duplicate check, so collected
		// references do not pile up.
		prune();
		for (WeakReference<Activity> ref : activities) {
			if (ref.get() == activity)
				return;
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有尚未销毁的 Activity，并清空记录。
	 */
	public static synchronized void killAll() {
		for (WeakReference<Activity> ref : new ArrayList<WeakReference<Activity>>(activities)) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
				activity.finish();
		}
		activities.clear();
	}

	private static void prune() {
		// Walks backwards so that remove(i) never shifts an index that has not been visited yet.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (activity == null || activity.isDestroyed())
				activities.remove(i);
		}
	}
}
