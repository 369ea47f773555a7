/*
 * Main-thread task that attaches the banner's deployedView at full width and the SDK banner
 * height. It does nothing when no view is deployed or the view is already a child, so posting it
 * more than once still attaches the view once.
 */
package com.jm.co.shallwead.sdk;

/** Runs on the main thread: adds the deployed banner view to the frame once. */
final class DeployCheck implements Runnable {
	final ShallWeAdBanner banner;

	DeployCheck(final ShallWeAdBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		if (banner.deployedView != null && banner.indexOfChild(banner.deployedView) < 0) {
			banner.addView(banner.deployedView, new ShallWeAdBanner.LayoutParams(ShallWeAdBanner.LayoutParams.MATCH_PARENT, ShallWeAd.getBannerHeight()));
		}
	}
}
