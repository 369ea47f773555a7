// Stand-in for the external AdLivo ad SDK's full-screen ad, which ExSDKManager loads by name for
// ShallWeAdActivity. It is an ad service and serves no ad here: show() closes the host activity.
package com.jnm.adlivo.androidsdk;

import android.app.Activity;

public class AdLivoActivity {
	private final Activity activity;

	public AdLivoActivity(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		activity.finish();
	}
}
