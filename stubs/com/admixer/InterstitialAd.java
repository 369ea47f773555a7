// Stand-in for the AdMixer ad SDK's interstitial ad. It serves no ad: startInterstitial tells the
// listener onInterstitialAdFailedToReceive on the main looper, so a listener that is set right
// after startInterstitial still hears it.
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdInfo(AdInfo adInfo, Activity activity) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void startInterstitial() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onInterstitialAdFailedToReceive(AdView.NO_AD, "interstitial", InterstitialAd.this);
				}
			}
		});
	}
}
