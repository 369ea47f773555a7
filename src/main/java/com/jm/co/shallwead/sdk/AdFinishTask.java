/*
 * Fires the pending finish listener at most once, then clears it.
 */
package com.jm.co.shallwead.sdk;

final class AdFinishTask implements Runnable {
	@Override
	public final void run() {
		if (ShallWeAd.finishListener != null) {
			ShallWeAd.finishListener.onFinish();
			ShallWeAd.finishListener = null;
		}
	}
}
