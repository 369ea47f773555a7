/*
 * Robolectric tests of the timer: the main screen's picker and its start and reset buttons, the
 * preset dialog, MusicTimerService's deadline handling, the one-time information dialog, the end
 * popup and the settings screen. ShadowAudioManager decides whether music counts as playing.
 * Robolectric's SystemClock moves only when the main looper is advanced, so elapsed-time deadlines
 * compare exactly and the service's delay can be stepped through one millisecond at a time.
 */
package com.ixtatix.MusicTimerWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private static final String UPDATE = "com.ican.MusicTimerWidget.widget_update";
	private Application app;
	private ShadowAudioManager audio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
	}

	/**
	 * Marks a music app as chosen, so the main screen does not open the chooser.
	 */
	private void chooseMusicApp() {
		app.getSharedPreferences("checkSetting", 0).edit().putBoolean("isSelectMusic", true).commit();
	}

	/**
	 * Makes the ActivityManager report MusicTimerService as running, so the main screen treats a
	 * timer as active.
	 */
	private void listServiceAsRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, MusicTimerService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	/**
	 * Same "HH : mm" form as the stop-time label, in the default time zone.
	 */
	private static String clock(long millis) {
		return new SimpleDateFormat("HH : mm").format(new Date(millis));
	}

	private boolean sentUpdate() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (UPDATE.equals(i.getAction())) return true;
		}
		return false;
	}

	/**
	 * Class name of the next activity this activity started.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void pickerShowsDurationAndStopTime() {
		MusicTimerStandard activity = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
		TimePicker picker = activity.findViewById(R.id.time);
		// 1 h 30 min gives 1 × 60 + 30 = 90 minutes.
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		assertEquals("90 minutes", ((TextView) activity.findViewById(R.id.main_manner_during)).getText().toString());
		// The stop time is now plus the duration on the wall clock.
		assertEquals("Stops at " + clock(System.currentTimeMillis() + 90 * 60000L),
				((TextView) activity.findViewById(R.id.main_manner_stoptime)).getText().toString());
		// Any nonzero duration enables start.
		assertTrue(activity.findViewById(R.id.main_manner_start).isEnabled());
		picker.setCurrentHour(0);
		picker.setCurrentMinute(1);
		// One minute takes the singular.
		assertEquals("1 minute", ((TextView) activity.findViewById(R.id.main_manner_during)).getText().toString());
	}

	@Test
	public void startRunsTheServiceOnlyWhileMusicPlays() {
		// Music counts as playing, so start may run the service.
		audio.setIsMusicActive(true);
		MusicTimerStandard activity = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
		TimePicker picker = activity.findViewById(R.id.time);
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		long now = System.currentTimeMillis();
		activity.findViewById(R.id.main_manner_start).performClick();
		assertEquals(app.getString(R.string.start_timer), ShadowToast.getTextOfLatestToast());
		// The saved end time is on the wall clock, within a second of now plus 5400000 ms (90
		// min).
		assertTrue(Math.abs(now + 5400000L - Utils.getEndTime(app)) < 1000);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MusicTimerService.class.getName(), service.getComponent().getClassName());
		// The service gets an elapsedRealtime deadline instead; the clock has not moved, so it
		// matches exactly.
		assertEquals(SystemClock.elapsedRealtime() + 5400000L, service.getLongExtra("duringTime", 0));
		// The screen closes after starting the timer.
		assertTrue(activity.isFinishing());

		audio.setIsMusicActive(false);
		activity = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
		shadowOf(activity).getNextStartedActivity(); // the music app chooser
		((TimePicker) activity.findViewById(R.id.time)).setCurrentMinute(5);
		activity.findViewById(R.id.main_manner_start).performClick();
		// Without music, start opens the popup with stop = true instead of starting the service.
		Intent popup = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicTimerEndDialogEn2.class.getName(), popup.getComponent().getClassName());
		assertTrue(popup.getBooleanExtra("stop", false));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Starts a service whose deadline lies delay ms ahead, through create and onStartCommand with
	 * start id 1.
	 */
	private ServiceController<MusicTimerService> startService(long delay) {
		Intent intent = new Intent(app, MusicTimerService.class).putExtra("duringTime", SystemClock.elapsedRealtime() + delay);
		return Robolectric.buildService(MusicTimerService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void serviceEndsTheMusicAtTheDeadline() {
		// A nonzero end time, so that clearing it at the deadline is visible.
		Utils.setEndTime(app, 12345L);
		ServiceController<MusicTimerService> controller = startService(60000L);
		// One millisecond short of the 60000 ms delay, nothing has happened yet.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(59999));
		assertNull(audio.getLastAudioFocusRequest());
		assertEquals(12345L, Utils.getEndTime(app));
		assertFalse(sentUpdate());
		// Two more ms pass the deadline, and the end task runs.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2));
		// The end task's focus request is a permanent gain on the music stream.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
		assertEquals(AudioManager.STREAM_MUSIC, audio.getLastAudioFocusRequest().streamType);
		assertEquals(0L, Utils.getEndTime(app));
		assertTrue(sentUpdate());
		assertEquals(MusicTimerEndDialogEn2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The task stops the service itself.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void newStartReplacesTheDeadlineAndStopCancelsIt() {
		ServiceController<MusicTimerService> controller = startService(1000L);
		// A second start with a 5000 ms deadline replaces the 1000 ms one.
		controller.withIntent(new Intent(app, MusicTimerService.class)
				.putExtra("duringTime", SystemClock.elapsedRealtime() + 5000L)).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
		// 2000 ms have passed the first deadline without effect, so it was cancelled.
		assertNull(audio.getLastAudioFocusRequest());
		// Destroying before 5000 ms cancels the second deadline too.
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10000));
		assertNull(audio.getLastAudioFocusRequest());
		assertFalse(sentUpdate());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void resetEndsARunningTimer() {
		// An end time three hours ahead.
		long end = System.currentTimeMillis() + 3 * 3600000L;
		Utils.setEndTime(app, end);
		listServiceAsRunning();
		MusicTimerStandard activity = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
		Button init = activity.findViewById(R.id.main_manner_init);
		// With a timer running, the reset button reads as end.
		assertEquals(app.getString(R.string.end), init.getText().toString());
		// The stop label shows the saved end time, not one from the picker.
		assertEquals("Stops at " + clock(end), ((TextView) activity.findViewById(R.id.main_manner_stoptime)).getText().toString());
		TimePicker picker = activity.findViewById(R.id.time);
		// A nonzero picker value, to see the reset return it to 0:00.
		picker.setCurrentMinute(7);
		init.performClick();
		// Reset clears the end time, stops the service, refreshes the widget and zeroes the
		// picker.
		assertEquals(0L, Utils.getEndTime(app));
		assertEquals(MusicTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(sentUpdate());
		assertEquals(0, (int) picker.getCurrentHour());
		assertEquals(0, (int) picker.getCurrentMinute());
	}

	@Test
	public void presetDialogStartsClearsOrRefuses() {
		audio.setIsMusicActive(true);
		MusicTimerWidget dialog = Robolectric.buildActivity(MusicTimerWidget.class).setup().get();
		ListView list = dialog.findViewById(R.id.setting_list);
		// Eight presets are listed.
		assertEquals(8, list.getAdapter().getCount());
		long now = System.currentTimeMillis();
		// Preset 3 gives 1200000 ms, 20 minutes.
		shadowOf(list).performItemClick(3);
		dialog.findViewById(R.id.okButton).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		// The service's deadline is on the elapsed clock, while the saved end time below is on the
		// wall clock.
		assertEquals(SystemClock.elapsedRealtime() + 1200000L, service.getLongExtra("duringTime", 0));
		assertTrue(Math.abs(now + 1200000L - Utils.getEndTime(app)) < 1000);
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(MusicTimerWidget.class).setup().get();
		// OK with no preset chosen ends the running timer.
		dialog.findViewById(R.id.okButton).performClick();
		assertEquals(0L, Utils.getEndTime(app));
		assertEquals(MusicTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(sentUpdate());

		audio.setIsMusicActive(false);
		dialog = Robolectric.buildActivity(MusicTimerWidget.class).setup().get();
		// Without music, a preset is refused with the stop popup.
		shadowOf((ListView) dialog.findViewById(R.id.setting_list)).performItemClick(1);
		dialog.findViewById(R.id.okButton).performClick();
		Intent popup = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MusicTimerEndDialogEn2.class.getName(), popup.getComponent().getClassName());
		assertTrue(popup.getBooleanExtra("stop", false));

		dialog = Robolectric.buildActivity(MusicTimerWidget.class).setup().get();
		// The setting button opens settings, and cancel closes the dialog.
		dialog.findViewById(R.id.setting).performClick();
		assertEquals(MusicTimerSetting.class.getName(), started(dialog));
		dialog.findViewById(R.id.cancelButton).performClick();
		assertTrue(dialog.isFinishing());
	}

	/**
	 * Opens the main screen, presses one button of the information dialog and returns what it
	 * stored, or -1 when nothing was stored.
	 */
	private int informationAfter(int button) {
		chooseMusicApp();
		MusicTimerStandard activity = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Runs whatever the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		if (button == DialogInterface.BUTTON_POSITIVE) {
			// Rating opens the market details page of the app's own package.
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals("market://details?id=com.ixtatix.MusicTimerWidget", market.getDataString());
		}
		return app.getSharedPreferences("information", 0).getInt("information", -1);
	}

	@Test
	public void informationDialogStoresItsAnswer() {
		// Neutral stores nothing.
		assertEquals(-1, informationAfter(DialogInterface.BUTTON_NEUTRAL));
		// Negative stores 8, and a stored value keeps the dialog from showing again.
		assertEquals(8, informationAfter(DialogInterface.BUTTON_NEGATIVE));
		// Forgets earlier dialogs, so the check below sees only new ones.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MusicTimerStandard.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "ko")
	public void rateOpensTheMarketAndStoresTheKoreanValue() {
		// Under the Korean locale, rating stores 12.
		assertEquals(12, informationAfter(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void presetDialogShowsInformationUntilAnswered() {
		// With no stored answer, the preset dialog shows the information dialog too.
		Robolectric.buildActivity(MusicTimerWidget.class).setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.reset();
		// A stored answer suppresses it.
		app.getSharedPreferences("information", 0).edit().putInt("information", 8).commit();
		Robolectric.buildActivity(MusicTimerWidget.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void endPopupShowsItsMessageAndCloses() {
		// With no extra the popup shows the end message, and OK closes it.
		Activity popup = Robolectric.buildActivity(MusicTimerEndDialogEn2.class).setup().get();
		assertEquals(app.getString(R.string.end_message), ((TextView) popup.findViewById(R.id.end_message)).getText().toString());
		popup.findViewById(R.id.end_ok).performClick();
		assertTrue(popup.isFinishing());
		// stop = true switches to the stop message.
		popup = Robolectric.buildActivity(MusicTimerEndDialogEn2.class,
				new Intent(app, MusicTimerEndDialogEn2.class).putExtra("stop", true)).setup().get();
		assertEquals(app.getString(R.string.stop_message), ((TextView) popup.findViewById(R.id.end_message)).getText().toString());
	}

	@Test
	public void settingsOpensTheMusicAppChooser() {
		Activity setting = Robolectric.buildActivity(MusicTimerSetting.class).setup().get();
		// The button opens the music app chooser.
		setting.findViewById(R.id.select_music_app).performClick();
		assertEquals(MusicAppSelectActivity.class.getName(), started(setting));
	}
}
