// Stand-in for the external AdLivo ad SDK's banner, which the ShallWeAd server would deliver and
// ExSDKManager loads by name. It is an ad service and serves no ad here: it is an empty view that
// reports onShowBannerResult(false) on the main looper.
package com.jnm.adlivo.androidsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;

public class AdLivoBanner extends View {
	public AdLivoBanner(Context context) {
		super(context);
	}

	public void setBannerListener(final ShallWeAdBannerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onShowBannerResult(false);
			}
		});
	}

	public void destroy() {
	}
}
