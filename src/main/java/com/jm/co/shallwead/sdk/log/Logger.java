/*
 * Sends SDK debug lines, and errors with their stack traces, to logcat under one tag.
 */
package com.jm.co.shallwead.sdk.log;

import android.util.Log;

public final class Logger {
	private static final String TAG = "ShallWeAd";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void error(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
