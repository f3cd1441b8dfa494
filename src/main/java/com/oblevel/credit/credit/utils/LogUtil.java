package com.oblevel.credit.credit.utils;

import android.util.Log;

import com.oblevel.credit.BuildConfig;

/**
 * Debug log, written only while BuildConfig.DEBUG is set.
 */
public class LogUtil {
	private static final String TAG = "credit";

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
