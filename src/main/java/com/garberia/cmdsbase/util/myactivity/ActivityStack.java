package com.garberia.cmdsbase.util.myactivity;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Screens of multi-step flows (registration, password reset, device tests), so that a whole flow
 * can be closed in one call.
 */
public class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityStack getScreenManager() {
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/** Finishes and removes every pushed activity whose class is not cls; null finishes all. */
	public void popAllActivityExceptOne(Class<?> cls) {
		Iterator<Activity> iterator = activityStack.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (activity.getClass() != cls) {
				activity.finish();
				iterator.remove();
			}
		}
	}
}
