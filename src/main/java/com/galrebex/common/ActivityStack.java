package com.galrebex.common;

import android.app.Activity;

import java.util.Stack;

/**
 * The one stack of open screens shared by the whole app. Screens push themselves when created;
 * pop and clear finish the screens they drop.
 */
public final class ActivityStack {

	private static final ActivityStack activityStack = new ActivityStack();

	private final Stack<Activity> activities = new Stack<Activity>();

	private ActivityStack() {
	}

	public static ActivityStack getActivityStack() {
		return activityStack;
	}

	public void push(Activity activity) {
		activities.push(activity);
	}

	/**
	 * Finishes and drops the top screen; does nothing when the stack is empty.
	 */
	public void pop() {
		if (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}

	/**
	 * Finishes and drops every screen, the top one first.
	 */
	public void clear() {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
