/*
 * Keeps at most one pending end task on a main-thread Handler. Each start cancels the earlier task
 * and reposts it for the new deadline, and destroying the service cancels it. The task runs its
 * steps in order and then stops the service.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Runs the timer. It is started with the long extra "duringTime", a SystemClock.elapsedRealtime()
 * deadline. At the deadline it pauses the music, clears the stored end time, refreshes the widget,
 * opens the end popup and stops itself.
 */
public class MusicTimerService extends Service {

	private Handler mHandler = new Handler();

	private Runnable mEndTimer = new Runnable() {
		public void run() {
			// Players pause when they lose audio focus for good.
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			Utils.initEndTime(MusicTimerService.this);
			// Sent only after the end time is cleared, so the redrawn widget hides the stop time.
			sendBroadcast(new Intent("com.ican.MusicTimerWidget.widget_update"));
			Utils.showEndPopup(MusicTimerService.this);
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new start replaces the pending deadline.
		mHandler.removeCallbacks(mEndTimer);
		// A missing extra gives 0, a deadline already in the past.
		long duringTime = intent.getLongExtra("duringTime", 0);
		// The delay is the deadline minus now, e.g. now + 60000 gives 60000 ms; a negative delay
		// runs the task at the next turn of the loop.
		mHandler.postDelayed(mEndTimer, duringTime - SystemClock.elapsedRealtime());
		// The system does not restart the service with a null intent after its process is killed,
		// which keeps the read above on real start intents.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stopped early: no pause and no popup follow.
		mHandler.removeCallbacks(mEndTimer);
		super.onDestroy();
	}
}
