/*
 * FrameLayout ad banner that shows placeholder images and then hosts a view built by the external
 * SDK. Attaching the banner or making it visible starts DeployThread. Detaching or hiding it stops
 * the thread and clears the children. The listener and destroy calls reach the external view
 * through reflection on the class loaded by ExSDKManager's DexClassLoader.
 */
package com.jm.co.shallwead.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.log.Logger;
import com.jm.co.shallwead.sdk.os.HandlerHolder;

import dalvik.system.DexClassLoader;

public class ShallWeAdBanner extends FrameLayout implements ShallWeAdBannerListener {
	/**
	 * deployedView, deployAttempts, deployThread and deploying are shared with DeployThread, which
	 * reads and writes them from its own thread.
	 */
	View deployedView = null;
	int deployAttempts = 0;
	Runnable deployCheck = new DeployCheck(this);
	Thread deployThread = null;
	boolean deploying = false;

	public ShallWeAdBanner(Context context) {
		this(context, null);
	}

	static void log(String st) {
		Logger.log("ShallWeAdBanner] " + st);
	}

	public ShallWeAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			ShallWeAd.initialize(getContext());
		}
	}

	/**
	 * Interrupting wakes a thread sleeping between attempts. Nulling deployThread makes a thread
	 * already past its sleep see that it is no longer the owner. Removing deployCheck cancels a
	 * pending post.
	 */
	private void stopDeploy() {
		if (deployThread != null) {
			deployThread.interrupt();
		}
		if (HandlerHolder.getHandler() != null) {
			HandlerHolder.getHandler().removeCallbacks(deployCheck);
		}
		deployThread = null;
	}

	/**
	 * Always stops the previous thread first, so at most one DeployThread owns the banner at a
	 * time.
	 */
	final void startDeploy() {
		stopDeploy();
		deployThread = new DeployThread(this);
		deployThread.setPriority(Thread.MAX_PRIORITY);
		deployThread.start();
	}

	public void setNewContext(Context context) {
		// Callers pass getContext(), so in practice this runs only when not already deploying.
		// Repeated attach and visibility events then do not restart an ongoing deployment.
		if (getContext() != context || !deploying) {
			log("startDeploy");
			deploying = true;
			stopDeploy();
			removeAllViews();
			// Resetting to 0 lets the first attempt after a restart skip the three-second wait.
			deployAttempts = 0;
			try {
				ImageView bi = new ImageView(getContext());
				bi.setImageDrawable(Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/btn_banner_n.png"));
				bi.setScaleType(ImageView.ScaleType.FIT_XY);
				// Both layers are banner height, and the default image is centered at banner
				// width.
				addView(bi, new LayoutParams(LayoutParams.MATCH_PARENT, ShallWeAd.getBannerHeight()));
				LinearLayout ll = new LinearLayout(getContext());
				ll.setGravity(Gravity.CENTER);
				addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, ShallWeAd.getBannerHeight()));
				FrameLayout fl = new FrameLayout(getContext());
				ll.addView(fl, new LayoutParams(ShallWeAd.getBannerWidth(), ShallWeAd.getBannerHeight()));
				ImageView ci = new ImageView(getContext());
				ci.setImageDrawable(Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/bg_defaultad.png"));
				ci.setScaleType(ImageView.ScaleType.FIT_XY);
				fl.addView(ci, new LayoutParams(ShallWeAd.getBannerWidth(), ShallWeAd.getBannerHeight()));
			} catch (Throwable t) {
				Logger.error(t);
			}
			startDeploy();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		log("ShallWeAdBanner onAttachedToWindow ");
		setNewContext(getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		log("ShallWeAdBanner onDetachedToWindow ");
		stopDeploy();
		removeAllViews();
		deploying = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			setNewContext(getContext());
		} else {
			stopDeploy();
			removeAllViews();
			deploying = false;
		}
	}

	private ShallWeAdBannerListener bannerListener = null;

	public void setBannerListener(ShallWeAdBannerListener listener) {
		try {
			bannerListener = listener;
			applyListener();
		} catch (Throwable t) {
			Logger.error(t);
		}
	}

	/**
	 * Does nothing until both a listener and a deployed view exist. It is called from
	 * setBannerListener and again after each successful deploy, so the two can happen in either
	 * order.
	 */
	final void applyListener() {
		if (deployedView != null && bannerListener != null) {
			try {
				DexClassLoader dcl = ExSDKManager.getDexClassLoader();
				if (dcl != null) {
					Class<?> bannerClass = dcl.loadClass(ExSDKManager.BANNER_CLASS);
					bannerClass.getMethod("setBannerListener", ShallWeAdBannerListener.class).invoke(deployedView, bannerListener);
				}
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	}

	/**
	 * Forwards destroy to the external view by reflection; it does nothing when no view was
	 * deployed or the class loader is unavailable.
	 */
	public void destroy() {
		if (deployedView != null) {
			try {
				DexClassLoader dcl = ExSDKManager.getDexClassLoader();
				if (dcl != null) {
					Class<?> bannerClass = dcl.loadClass(ExSDKManager.BANNER_CLASS);
					bannerClass.getMethod("destroy").invoke(deployedView);
				}
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	}
	
	@Override
	public void onShowBannerResult(boolean ad) {
		if (bannerListener != null) {
			bannerListener.onShowBannerResult(ad);
		} else {
			return;
		}
		// Removing a child shifts later ones down, so i is decremented to re-check the same index.
		// With children [image, layout, ad], index 0 is removed twice, leaving [ad], and the loop
		// ends.
		if (ad) {
			// keep only the deployed banner, drop the placeholder views
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != deployedView) {
					removeViewAt(i);
					i--;
				}
			}
		}
	}
}
