package com.oblevel.credit.view.adapter.base;

import android.content.Context;

/**
 * Remembers, per activity class name, that its one-time guide was shown.
 */
public class MyPreferences {
	private static final String NAME = "guided";

	public static boolean activityIsGuided(Context context, String className) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(className, false);
	}

	public static void setIsGuided(Context context, String className) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(className, true).commit();
	}
}
