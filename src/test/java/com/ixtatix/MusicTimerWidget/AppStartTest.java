/*
 * Robolectric tests of first launch. launch finds the launcher activity through the manifest
 * instead of naming a class, so the first test checks which activity the manifest exposes, then
 * the fresh main screen's state and its opening of the music app chooser. The second test checks
 * that CPMActivity closes when no ad arrives.
 */
package com.ixtatix.MusicTimerWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.admixer.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Starts the launcher activity that the manifest names, as the README's start command does. */
	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if the manifest declares no launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// setup drives the activity through create, start and resume, so its views are ready to
		// read.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(info.activityInfo.name)).setup().get();
	}

	@Test
	public void launcherOpensAtZeroAndAsksForAMusicApp() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof MusicTimerStandard);
		TimePicker picker = activity.findViewById(R.id.time);
		assertTrue(picker.is24HourView());
		assertEquals(0, (int) picker.getCurrentHour());
		assertEquals(0, (int) picker.getCurrentMinute());
		// A zero duration leaves the start button disabled.
		assertFalse(((Button) activity.findViewById(R.id.main_manner_start)).isEnabled());
		assertEquals("0 minute", ((TextView) activity.findViewById(R.id.main_manner_during)).getText().toString());
		// No timer is stored yet, so the stop time is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_manner_stoptime).getVisibility());
		LinearLayout ads = activity.findViewById(R.id.ad_layout);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// A fresh app has no saved music app, so the chooser is started at once.
		assertEquals(MusicAppSelectActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cpmActivityFinishesWhenNoAdArrives() {
		Activity activity = Robolectric.buildActivity(CPMActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.cpm_layout));
		// The clock has not moved, so this is the no-ad answer and not the 5 s fallback.
		assertTrue(activity.isFinishing());
	}
}
