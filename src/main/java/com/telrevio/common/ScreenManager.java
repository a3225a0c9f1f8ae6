/*
 * A lazily made single instance holding a stack of activities. Screens push themselves on and
 * remove themselves, and popAllActivity empties the stack, finishing each activity it holds.
 */
package com.telrevio.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the open activities so that a screen can close all of them at once.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes only the first matching entry, so an activity pushed twice must be removed
		// twice.
		activityStack.remove(activity);
	}

	public void popAllActivity() {
		// Pops from the top, so the most recently pushed activity finishes first. Activities that
		// are already finishing are skipped.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
