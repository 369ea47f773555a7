/*
 * Runnable that creates the external activity object for a ShallWeAdActivity; it finishes the host
 * when creation returns null and otherwise tells the host it is ready.
 */
package com.jm.co.shallwead.sdk;

final class ActivityInitTask implements Runnable {
	final ShallWeAdActivity activity;

	ActivityInitTask(final ShallWeAdActivity act) {
		this.activity = act;
	}

	@Override
	public final void run() {
		this.activity.exActivity = ExSDKManager.createExActivity(this.activity);
		ShallWeAdActivity.log("mActivity: " + this.activity.exActivity);
		if (this.activity.exActivity == null) {
			this.activity.finish();
		} else {
			this.activity.onExActivityReady();
		}
	}
}
