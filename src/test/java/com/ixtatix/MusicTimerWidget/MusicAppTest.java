/*
 * Robolectric tests of the music app choice and of now-playing tracking. Fake package-manager
 * entries feed MusicAppSelectActivity. Broadcasts drained through the main looper drive
 * MusicAppService's static title, artist and album id, and the package saved in "checkSetting"
 * decides which player broadcasts it hears. The widget test checks that this state reaches
 * MusicWidgetProvider's views.
 */
package com.ixtatix.MusicTimerWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicAppTest {
	private static final String UPDATE = "com.ican.MusicTimerWidget.widget_update";
	private static final String CHANGE = "com.ixtatix.MusicTimerWidget.changeSetting";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the minimal ResolveInfo the chooser needs; the package, activity name, label and
	 * application package all come from one package name.
	 */
	private static ResolveInfo resolve(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.nonLocalizedLabel = packageName;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}

	/**
	 * Reads the list's rows back as package names, in adapter order.
	 */
	private static List<String> rows(Activity chooser) {
		ListAdapter adapter = ((ListView) chooser.findViewById(R.id.musicAppsListView)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((AppInfo) adapter.getItem(i)).packageName);
		}
		return names;
	}

	/**
	 * Inflates a fresh row, so its radio state comes straight from the adapter.
	 */
	private static View row(Activity chooser, int position) {
		ListView list = chooser.findViewById(R.id.musicAppsListView);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Scans every broadcast sent so far in this test for the action.
	 */
	private boolean sent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	@Test
	public void chooserListsSavesAndChecksTheMusicApp() {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
		// Three launcher apps, one of which is not a player.
		for (String p : new String[] {"org.other.game", "jp.tom016.flipf", "com.iloen.melon"}) {
			pm.addResolveInfoForIntent(launcher, resolve(p));
		}
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
		// Media-button receivers; melon is offered by both queries.
		for (String p : new String[] {"com.iloen.melon", "com.sec.android.app.soundplayer", "com.maxmpz.audioplayer", "com.sec.android.app.ve"}) {
			pm.addResolveInfoForIntent(button, resolve(p));
		}
		Activity chooser = Robolectric.buildActivity(MusicAppSelectActivity.class).setup().get();
		// The default entry comes first, then flipf and melon from the launcher set and maxmpz
		// from the media-button set; org.other.game and both com.sec packages are left out, and
		// melon appears once.
		assertEquals(List.of("android.intent.action.MUSIC_PLAYER", "jp.tom016.flipf", "com.iloen.melon", "com.maxmpz.audioplayer"), rows(chooser));
		assertEquals("Default music player", ((TextView) row(chooser, 0).findViewById(R.id.music_app_title)).getText().toString());
		// Nothing is saved yet, so no row is checked.
		assertFalse(((RadioButton) row(chooser, 3).findViewById(R.id.music_app_radio)).isChecked());

		// Picking a row stores its package and the isSelectMusic flag, sends the change broadcast
		// and closes the chooser.
		row(chooser, 3).performClick();
		assertEquals("com.maxmpz.audioplayer", app.getSharedPreferences("checkSetting", 0).getString("packageName", null));
		assertTrue(app.getSharedPreferences("checkSetting", 0).getBoolean("isSelectMusic", false));
		assertTrue(sent(CHANGE));
		assertTrue(chooser.isFinishing());

		chooser = Robolectric.buildActivity(MusicAppSelectActivity.class).setup().get();
		// A new adapter reads the saved package, so only the chosen row is checked.
		assertTrue(((RadioButton) row(chooser, 3).findViewById(R.id.music_app_radio)).isChecked());
		assertFalse(((RadioButton) row(chooser, 0).findViewById(R.id.music_app_radio)).isChecked());
		Activity main = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
		// With isSelectMusic set, the main screen no longer opens the chooser.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private void play(Intent intent) {
		app.sendBroadcast(intent);
		// Runs the receivers now; until the looper is idled, the broadcast only waits in its
		// queue.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceTracksTheSongNowPlaying() {
		Robolectric.buildService(MusicAppService.class).create();
		// The stock metachanged format: artist, track and a long id.
		play(new Intent("com.android.music.metachanged").putExtra("artist", "Adele").putExtra("track", "Hello").putExtra("id", 42L));
		assertEquals("Adele", MusicAppService.getArtist());
		assertEquals("Hello", MusicAppService.getTitle());
		assertEquals(42L, MusicAppService.getAlbumId());
		// Each song change is also passed on to the widget.
		assertTrue(sent(UPDATE));

		// The playstatechanged format uses now_artist and now_name, and an int id is read as the
		// long 7.
		play(new Intent("com.android.music.playstatechanged").putExtra("now_artist", "Queen").putExtra("now_name", "Bicycle").putExtra("id", 7));
		assertEquals("Queen", MusicAppService.getArtist());
		assertEquals("Bicycle", MusicAppService.getTitle());
		assertEquals(7L, MusicAppService.getAlbumId());

		// A metachanged without a track leaves the artist unchanged.
		play(new Intent("com.android.music.metachanged").putExtra("artist", "Nobody"));
		assertEquals("Queen", MusicAppService.getArtist());

		// Another package is saved, without the change broadcast.
		app.getSharedPreferences("checkSetting", 0).edit().putString("packageName", "com.estsoft.alsong").commit();
		play(new Intent("com.android.music.metachanged").putExtra("artist", "Muse").putExtra("track", "Uprising"));
		// After that, a stock metachanged no longer changes the title.
		assertEquals("Bicycle", MusicAppService.getTitle());
	}

	@Test
	public void playerFilterFollowsTheSavedChoice() {
		Intent powerAmp = new Intent("com.maxmpz.audioplayer.TRACK_CHANGED");
		ServiceController<MusicAppService> service = Robolectric.buildService(MusicAppService.class).create();
		// With nothing saved, PowerAmp's track action is not registered.
		assertFalse(shadowOf(app).hasReceiverForIntent(powerAmp));
		app.getSharedPreferences("checkSetting", 0).edit().putString("packageName", "com.maxmpz.audioplayer").commit();
		// Saving alone does not rebuild the filter.
		assertFalse(shadowOf(app).hasReceiverForIntent(powerAmp));
		// The change broadcast does, adding the chosen player's action.
		play(new Intent(CHANGE));
		assertTrue(shadowOf(app).hasReceiverForIntent(powerAmp));
		service.destroy();
		// Destroying the service unregisters both the player filter and the change receiver.
		assertFalse(shadowOf(app).hasReceiverForIntent(powerAmp));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(CHANGE)));
	}

	@Test
	public void widgetShowsTheSongAndTheStopTime() {
		// Static fields set directly stand for a song already tracked; album id 0 selects the app
		// icon.
		MusicAppService.mTitle = "Hello";
		MusicAppService.mArtist = "Adele";
		MusicAppService.mAlbumId = 0;
		// An end time whose local clock reads 07:05.
		Utils.setEndTime(app, new java.util.GregorianCalendar(2026, 0, 1, 7, 5).getTimeInMillis());
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget runs onUpdate once.
		int id = widgets.createWidget(MusicWidgetProvider.class, R.layout.music_widget);
		View view = widgets.getViewFor(id);
		assertEquals("Hello", ((TextView) view.findViewById(R.id.widget_title)).getText().toString());
		assertEquals("Adele", ((TextView) view.findViewById(R.id.widget_artist)).getText().toString());
		TextView stop = view.findViewById(R.id.widget_stop_time);
		assertEquals("07 : 05", stop.getText().toString());
		assertEquals(View.VISIBLE, stop.getVisibility());
		// onUpdate also starts MusicAppService.
		assertEquals(MusicAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The tap goes through the widget's PendingIntent to the preset dialog.
		view.findViewById(R.id.widget_layout).performClick();
		assertEquals(MusicTimerWidget.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Robolectric.buildService(MusicAppService.class).create();
		// Clears the stop time before the next song, so the redraw must hide it.
		Utils.initEndTime(app);
		// The song change makes the service send widget_update, and the provider redraws every
		// instance.
		play(new Intent("com.android.music.metachanged").putExtra("artist", "Muse").putExtra("track", "Uprising"));
		view = widgets.getViewFor(id);
		assertEquals("Uprising", ((TextView) view.findViewById(R.id.widget_title)).getText().toString());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.widget_stop_time).getVisibility());
	}
}
