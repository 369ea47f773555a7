/*
 * Callback through which the SDK tells the app whether a banner ad was shown.
 */
package com.jm.co.shallwead.sdk;

public interface ShallWeAdBannerListener {
	/** ad is true when a banner ad was shown, false when none could be. */
	void onShowBannerResult(boolean ad);
}
