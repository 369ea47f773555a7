// Stand-in for the AdMixer ad SDK's interstitial listener interface.
package com.admixer;

public interface InterstitialAdListener {
	void onInterstitialAdReceived(String adName, InterstitialAd interstitialAd);

	void onInterstitialAdFailedToReceive(int errCode, String adName, InterstitialAd interstitialAd);

	void onInterstitialAdClosed(InterstitialAd interstitialAd);
}
