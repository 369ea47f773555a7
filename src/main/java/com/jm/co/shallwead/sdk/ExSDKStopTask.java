package com.jm.co.shallwead.sdk;

import com.jm.co.shallwead.sdk.log.Logger;

import java.util.TimerTask;

final class ExSDKStopTask extends TimerTask {

	private ExSDKManager manager;

	public ExSDKStopTask(ExSDKManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void run() {
		// Acts only if its manager is still the running one, so a stale timer cannot stop a newer
		// manager.
		if (ExSDKManager.runningManager != null && ExSDKManager.runningManager == manager) {
			manager.stopRunning();
			manager.interrupt();
			try {
				// Waits for the manager thread to end before clearing runningManager.
				manager.join();
			} catch (Throwable t) {
				Logger.error(t);
			}
			ExSDKManager.runningManager = null;
		}
	}
}
