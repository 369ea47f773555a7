/*
 * Draws every placed widget from one RemoteViews: the title, artist and album art from
 * MusicAppService's static getters, and the stop time from Utils.getEndTime. Redraws come from
 * system widget updates and from the app's own widget_update broadcast, which MusicTimerService
 * and MusicAppService send after their state changes. A tap on the widget opens the preset dialog
 * through an immutable PendingIntent.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Home-screen widget: the song now playing from MusicAppService and the timer's stop time. A tap
 * opens the preset dialog MusicTimerWidget.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// super still dispatches the standard widget actions, which reach onUpdate on their own.
		super.onReceive(context, intent);
		if("com.ican.MusicTimerWidget.widget_update".equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// The broadcast carries no widget ids, so all instances of this provider are looked up
			// and redrawn.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MusicWidgetProvider.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// MusicAppService keeps the now-playing values, and nothing else starts it.
		context.startService(new Intent(context, MusicAppService.class));
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_widget);
		views.setTextViewText(R.id.widget_title, MusicAppService.getTitle());
		views.setTextViewText(R.id.widget_artist, MusicAppService.getArtist());
		long albumId = MusicAppService.getAlbumId();
		// An album id of 0 falls back to the app icon; otherwise the media store's album art URI
		// for that id is shown, e.g. id 42 ends in /albumart/42.
		if(albumId == 0) {
			views.setImageViewResource(R.id.widget_album_art, R.drawable.icon);
		} else {
			views.setImageViewUri(R.id.widget_album_art, Uri.parse("content://media/external/audio/albumart/" + albumId));
		}
		long endTime = Utils.getEndTime(context);
		// 0 means no timer is set; INVISIBLE hides the text but keeps its space in the layout.
		if(endTime == 0) {
			views.setViewVisibility(R.id.widget_stop_time, View.INVISIBLE);
		} else {
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTimeInMillis(endTime);
			// The tests expect an end time at local 07:05 to read "07 : 05".
			views.setTextViewText(R.id.widget_stop_time, Utils.transferTime(endCalendar.get(Calendar.HOUR_OF_DAY)) + " : " + Utils.transferTime(endCalendar.get(Calendar.MINUTE)));
			views.setViewVisibility(R.id.widget_stop_time, View.VISIBLE);
		}
		Intent intent = new Intent(context, MusicTimerWidget.class);
		views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		// The same views go to every id, so all instances show the same content.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
