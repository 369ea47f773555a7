// Stand-in for the AdMixer ad SDK's AdInfo. No ad is ever requested here, so the settings that
// the app passes in are not kept.
package com.admixer;

public class AdInfo {
	public AdInfo(String appCode) {
	}

	public void setTestMode(boolean testMode) {
	}

	public void setDefaultAdTime(int defaultAdTime) {
	}

	public void setMaxRetryCountInSlot(int maxRetryCountInSlot) {
	}

	public void setInterstitialTimeout(int interstitialTimeout) {
	}
}
