/*
 * One background attempt to build the external banner view for a ShallWeAdBanner. It first loads
 * two placeholder assets. Every attempt after the first waits three seconds. On failure it starts
 * a fresh thread through startDeploy, so retries continue until one succeeds or the banner stops
 * deploying.
 */
package com.jm.co.shallwead.sdk;

import com.jm.co.shallwead.sdk.log.Logger;
import com.jm.co.shallwead.sdk.os.HandlerHolder;

final class DeployThread extends Thread {
	final ShallWeAdBanner banner;

	DeployThread(final ShallWeAdBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		try {
			Manager_Image.acquire_AssetDrawable(this.banner, "assets/adlivo/btn_banner_n.png");
			Manager_Image.acquire_AssetDrawable(this.banner, "assets/adlivo/bg_defaultad.png");
			log("tryDeployExSDKBanner StartAA " + this.banner.deployAttempts);
			// With deployAttempts at 0 the first attempt runs at once; attempts 1, 2 and so on
			// each sleep 3000 ms first.
			if (this.banner.deployAttempts > 0) {
				sleep(3000L);
			}
			this.banner.deployAttempts++;
			log("tryDeployExSDKBanner Start");
			boolean success = false;
			try {
				// Removes the view from an earlier successful attempt before building a
				// replacement, so only one deployed view is ever a child.
				if (this.banner.deployedView != null && this.banner.indexOfChild(this.banner.deployedView) >= 0) {
					this.banner.removeView(this.banner.deployedView);
				}
				this.banner.deployedView = ExSDKManager.createBannerView(this.banner.getContext(), this.banner);
				if (this.banner.deployedView != null) {
					this.banner.applyListener();
					success = true;
					// deployCheck is posted to the shared handler rather than run here, which
					// keeps it off this background thread.
					HandlerHolder.getHandler().post(this.banner.deployCheck);
				}
			} catch (Throwable t) {
				Logger.error(t);
			}
			log("tryDeployExSDKBanner End " + success);
			// stopDeploy sets deployThread to null, so a thread that no longer owns the banner
			// neither clears its state nor schedules another retry.
			if (this.banner.deployThread != this) {
				// stopDeploy ran during the attempt: the banner was stopped, or a newer thread
				// took over.
			} else if (success) {
				this.banner.deployThread = null;
				this.banner.deploying = false;
			} else {
				this.banner.startDeploy();
			}
		} catch (InterruptedException ignored) {
			this.banner.deploying = false;
		}
	}

	private static void log(final String message) {
		ShallWeAdBanner.log(message);
	}
}
