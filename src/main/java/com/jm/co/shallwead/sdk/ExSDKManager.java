/*
 * One-shot thread that, unless told to stop first, builds a DexClassLoader over SDK_FILE in the
 * app's files directory and publishes it in a static field. ShallWeAd.initialize starts it,
 * records it in runningManager and schedules its stop. The static factories read the published
 * loader and build the external banner or full-screen object by reflection.
 */
package com.jm.co.shallwead.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jm.co.shallwead.sdk.log.Logger;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Builds the class loader of the external ad SDK. The ad server delivers the SDK file into the
 * app's private storage; while it is absent, classes resolve through the app's own class loader.
 */
final class ExSDKManager extends Thread {
	static final String SDK_FILE = "shallwead_exsdk.jar";
	static final String BANNER_CLASS = "com.jnm.adlivo.androidsdk.AdLivoBanner";
	static final String ACTIVITY_CLASS = "com.jnm.adlivo.androidsdk.AdLivoActivity";

	/** The manager that is running now, or null. */
	static volatile ExSDKManager runningManager = null;
	/**
	 * Written by this thread and read by main-thread callers, hence volatile.
	 */
	static volatile DexClassLoader dexClassLoader = null;

	private final Context context;
	volatile boolean running = true;

	ExSDKManager(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// stopRunning only has an effect if it comes before this check; after it the loader is
			// still built.
			if (running) {
				File sdk = new File(context.getFilesDir(), SDK_FILE);
				dexClassLoader = new DexClassLoader(sdk.getAbsolutePath(), context.getDir("shallwead_dex", Context.MODE_PRIVATE).getAbsolutePath(), null, context.getClassLoader());
			}
		} catch (Throwable t) {
			// Any failure is only logged, and the earlier loader value stays in place.
			Logger.error(t);
		}
		// Cleared only when no newer manager has taken the slot.
		if (runningManager == this) {
			runningManager = null;
		}
	}

	void stopRunning() {
		running = false;
	}

	static DexClassLoader getDexClassLoader() {
		return dexClassLoader;
	}

	/** Null while there is no loader yet; DeployThread then tries again. */
	static View createBannerView(Context context, ShallWeAdBanner banner) throws Exception {
		DexClassLoader dcl = dexClassLoader;
		if (dcl == null) {
			return null;
		}
		// Reflection errors propagate to the caller here, unlike createExActivity, which logs them
		// and returns null.
		return (View) dcl.loadClass(BANNER_CLASS).getConstructor(Context.class).newInstance(context);
	}

	/** The external full-screen ad object for this activity, or null when none can be created. */
	static Object createExActivity(ShallWeAdActivity activity) {
		DexClassLoader dcl = dexClassLoader;
		if (dcl == null) {
			return null;
		}
		try {
			return dcl.loadClass(ACTIVITY_CLASS).getConstructor(Activity.class).newInstance(activity);
		} catch (Throwable t) {
			Logger.error(t);
			return null;
		}
	}
}
