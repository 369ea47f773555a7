/*
 * Keeps one static Handler on the main looper, so SDK code on any thread can post work to the UI
 * thread.
 */
package com.jm.co.shallwead.sdk.os;

import android.os.Handler;
import android.os.Looper;

public final class HandlerHolder {
	private static Handler handler;

	/** Called once by ShallWeAd.initialize. */
	public static void createHandler() {
		handler = new Handler(Looper.getMainLooper());
	}

	/** The main-thread handler, or null before ShallWeAd.initialize. */
	public static Handler getHandler() {
		return handler;
	}
}
