/*
 * Initializes the SDK and runs an ActivityInitTask in onCreate; onExActivityReady then calls the
 * external object's show() reflectively and finishes if that fails. On destroy an AdFinishTask is
 * posted to the main handler.
 */
package com.jm.co.shallwead.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.jm.co.shallwead.sdk.log.Logger;
import com.jm.co.shallwead.sdk.os.HandlerHolder;

/**
 * Hosts the external SDK's full-screen ad. When it ends, the app's ShallWeAd.finishListener fires
 * once.
 */
public class ShallWeAdActivity extends Activity {
	Object exActivity = null;

	static void log(String message) {
		Logger.log("ShallWeAdActivity] " + message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShallWeAd.initialize(this);
		// Run directly inside onCreate, not posted.
		new ActivityInitTask(this).run();
	}

	/** Hands the screen to the external object, through its show() method. */
	final void onExActivityReady() {
		try {
			exActivity.getClass().getMethod("show").invoke(exActivity);
		} catch (Throwable t) {
			Logger.error(t);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posted, so it runs after onDestroy returns; the handler exists because onCreate has
		// already called initialize.
		HandlerHolder.getHandler().post(new AdFinishTask());
	}
}
