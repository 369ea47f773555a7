/*
 * Entry point of the ad SDK, set up once per process by initialize: it keeps the application
 * context, creates the main-thread handler and starts an ExSDKManager with a daemon timer that
 * stops it after MANAGER_TIMEOUT. The banner size helpers read that context, so initialize must
 * come first.
 */
package com.jm.co.shallwead.sdk;

import android.content.Context;

import com.jm.co.shallwead.sdk.os.HandlerHolder;

import java.util.Timer;

public final class ShallWeAd {
	/** How long an ExSDKManager may run before ExSDKStopTask stops it. */
	private static final long MANAGER_TIMEOUT = 30000L;

	public interface FinishListener {
		void onFinish();
	}

	/** Set by the app before it shows ShallWeAdActivity; AdFinishTask fires and clears it. */
	public static FinishListener finishListener = null;

	static Context context = null;

	public static synchronized void initialize(Context ctx) {
		if (context != null) {
			return;
		}
		context = ctx.getApplicationContext();
		HandlerHolder.createHandler();
		ExSDKManager manager = new ExSDKManager(context);
		ExSDKManager.runningManager = manager;
		manager.start();
		new Timer(true).schedule(new ExSDKStopTask(manager), MANAGER_TIMEOUT);
	}

	public static int getBannerWidth() {
		return dpToPx(320);
	}

	public static int getBannerHeight() {
		return dpToPx(50);
	}

	private static int dpToPx(int dp) {
		// Rounds to the nearest pixel, e.g. 320 dp at density 1.5 gives (int) 480.5 = 480.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
