/*
 * Settings screen whose single button opens MusicAppSelectActivity to pick the music app again;
 * MUSIC_CLASS supplies the default player's action string to that list.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Settings screen: lets the user choose the music app again.
 */
public class MusicTimerSetting extends Activity {
	// [0] is the default player entry, the same one MusicAppSelectActivity lists first.
	public static final String[] MUSIC_CLASS = {"android.intent.action.MUSIC_PLAYER"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_timer_setting);
		findViewById(R.id.select_music_app).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The chooser opens on top and finishes itself after a pick, returning to this
				// screen.
				startActivity(new Intent(MusicTimerSetting.this, MusicAppSelectActivity.class));
			}
		});
	}
}
