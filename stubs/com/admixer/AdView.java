// Stand-in for the AdMixer ad SDK's banner view. It serves no ad: it stays an empty view and
// tells its listener onFailedToReceiveAd on the main looper.
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	public static final int NO_AD = -1;

	public AdView(Context context) {
		super(context);
	}

	public void setAdInfo(AdInfo adInfo, Activity activity) {
	}

	public void setAlwaysShowAdView(boolean alwaysShowAdView) {
	}

	public void setAdViewListener(final AdViewListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailedToReceiveAd(NO_AD, "banner", AdView.this);
			}
		});
	}
}
