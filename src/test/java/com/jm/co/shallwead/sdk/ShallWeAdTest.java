/*
 * Robolectric tests of the ShallWeAd SDK that check how a banner and a full-screen activity use
 * the ad classes ExSDKManager loads through its static dexClassLoader. Several tests swap that
 * loader for null or for a failing one and restore it in a finally block, because it is static and
 * shared by every test in the run. The banner tests poll the fields deploying and deployThread,
 * then idle the main looper so that callbacks the stubs post get delivered.
 */
package com.jm.co.shallwead.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jnm.adlivo.androidsdk.AdLivoActivity;
import com.jnm.adlivo.androidsdk.AdLivoBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
public class ShallWeAdTest {

	/**
	 * Joining the running manager, when there is one, lets it finish before a test reads or swaps
	 * the static loader, so the tests do not race it.
	 */
	@Before
	public void managerHasRun() throws InterruptedException {
		ShallWeAd.initialize(RuntimeEnvironment.getApplication());
		ExSDKManager manager = ExSDKManager.runningManager;
		if (manager != null) {
			manager.join();
		}
	}

	@Test
	public void bannerDeploysTheExternalBanner() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShallWeAdBanner banner = new ShallWeAdBanner(activity);
		final List<Boolean> results = new ArrayList<Boolean>();
		banner.setBannerListener(new ShallWeAdBannerListener() {
			public void onShowBannerResult(boolean ad) {
				results.add(ad);
			}
		});
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		root.addView(banner);
		// Attaching the banner adds placeholders at once: an ImageView at index 0, and a
		// LinearLayout whose first FrameLayout holds an ImageView.
		assertTrue(banner.getChildAt(0) instanceof ImageView);
		LinearLayout centre = (LinearLayout) banner.getChildAt(1);
		assertTrue(((FrameLayout) centre.getChildAt(0)).getChildAt(0) instanceof ImageView);

		// Waits at most 500 × 10 ms = 5 s for the background deploy, then idles the looper so the
		// stub's posted onShowBannerResult(false) runs.
		for (int i = 0; i < 500 && banner.deploying; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(banner.deployedView instanceof AdLivoBanner);
		// The deployed view joins the two placeholders at index 2, and the false result reaches
		// the app's listener.
		assertEquals(3, banner.getChildCount());
		assertSame(banner.deployedView, banner.getChildAt(2));
		assertEquals(List.of(false), results);

		// A true result is passed on to the app, and only the deployed view is kept, now at index
		// 0.
		banner.onShowBannerResult(true);
		assertEquals(List.of(false, true), results);
		assertEquals(1, banner.getChildCount());
		assertSame(banner.deployedView, banner.getChildAt(0));

		root.removeView(banner);
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void detachingStopsAPendingDeploy() throws InterruptedException {
		DexClassLoader loader = ExSDKManager.dexClassLoader;
		ExSDKManager.dexClassLoader = null;
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ShallWeAdBanner banner = new ShallWeAdBanner(activity);
			activity.setContentView(banner);
			// With no loader the first attempt fails, and the retry sleeps 3 s before the next.
			Thread retry = banner.deployThread;
			// Re-reads deployThread each pass, because a retry can run on a new thread;
			// TIMED_WAITING marks the sleep between attempts.
			for (int i = 0; i < 500 && (retry == null || retry.getState() != Thread.State.TIMED_WAITING); i++) {
				Thread.sleep(10);
				retry = banner.deployThread;
			}
			((ViewGroup) banner.getParent()).removeView(banner);
			// The retry sleep is 3 s, so a thread that ends within 1 s shows that detaching cut
			// the wait short.
			retry.join(1000);
			assertFalse(retry.isAlive());
			assertFalse(banner.deploying);
			assertNull(banner.deployedView);
		} finally {
			ExSDKManager.dexClassLoader = loader;
		}
	}

	@Test
	public void detachingDuringAnAttemptStopsTheRetries() throws InterruptedException {
		DexClassLoader loader = ExSDKManager.dexClassLoader;
		final CountDownLatch creating = new CountDownLatch(1);
		final Semaphore failing = new Semaphore(0);
		// A banner class that loads slowly and then fails.
		ExSDKManager.dexClassLoader = new DexClassLoader("", null, null, getClass().getClassLoader()) {
			@Override
			public Class<?> loadClass(String name) throws ClassNotFoundException {
				creating.countDown();
				failing.acquireUninterruptibly();
				throw new ClassNotFoundException(name);
			}
		};
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ShallWeAdBanner banner = new ShallWeAdBanner(activity);
			activity.setContentView(banner);
			Thread attempt = banner.deployThread;
			assertTrue(creating.await(5, TimeUnit.SECONDS));
			((ViewGroup) banner.getParent()).removeView(banner);
			// The failure is released only after the detach, so the attempt fails on a banner that
			// is already detached.
			failing.release();
			attempt.join(1000);
			assertFalse(attempt.isAlive());
			// No live DeployThread may still point at this banner, which shows the late failure
			// scheduled no retry.
			for (Thread retry : Thread.getAllStackTraces().keySet()) {
				assertFalse(retry instanceof DeployThread && ((DeployThread) retry).banner == banner);
			}
			assertFalse(banner.deploying);
		} finally {
			ExSDKManager.dexClassLoader = loader;
		}
	}

	@Test
	public void activityShowsTheExternalAdAndTellsTheAppOnce() {
		// A one-element array lets the anonymous listener increment a count that the test then
		// reads.
		final int[] finished = {0};
		ShallWeAd.finishListener = new ShallWeAd.FinishListener() {
			public void onFinish() {
				finished[0]++;
			}
		};
		// setup() runs create, start and resume; the stub AdLivoActivity.show() finishes the host,
		// which is why isFinishing is already true.
		ActivityController<ShallWeAdActivity> controller = Robolectric.buildActivity(ShallWeAdActivity.class).setup();
		assertTrue(controller.get().exActivity instanceof AdLivoActivity);
		assertTrue(controller.get().isFinishing());
		// After the full teardown and an idle looper, the listener has run exactly once and has
		// been cleared, so it cannot fire a second time.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, finished[0]);
		assertNull(ShallWeAd.finishListener);
	}

	@Test
	public void activityFinishesWithoutAnExternalAd() {
		DexClassLoader loader = ExSDKManager.dexClassLoader;
		ExSDKManager.dexClassLoader = null;
		try {
			// With no loader there is no external activity, and the host still finishes instead of
			// staying on screen.
			ShallWeAdActivity activity = Robolectric.buildActivity(ShallWeAdActivity.class).setup().get();
			assertNull(activity.exActivity);
			assertTrue(activity.isFinishing());
		} finally {
			ExSDKManager.dexClassLoader = loader;
		}
	}

	@Test
	public void stopTaskStopsOnlyTheRunningManager() {
		ExSDKManager stale = new ExSDKManager(RuntimeEnvironment.getApplication());
		ExSDKManager newer = new ExSDKManager(RuntimeEnvironment.getApplication());
		// Only newer is registered as running, so a stop task for stale must leave it untouched;
		// stopping newer clears both the static slot and its running flag.
		ExSDKManager.runningManager = newer;
		new ExSDKStopTask(stale).run();
		assertSame(newer, ExSDKManager.runningManager);
		assertTrue(newer.running);
		new ExSDKStopTask(newer).run();
		assertNull(ExSDKManager.runningManager);
		assertFalse(newer.running);
	}
}
