// Stand-in for the AdMixer ad SDK's banner listener interface.
package com.admixer;

public interface AdViewListener {
	void onReceivedAd(String adName, AdView adView);

	void onFailedToReceiveAd(int errCode, String adName, AdView adView);

	void onClickedAd(String adName, AdView adView);
}
