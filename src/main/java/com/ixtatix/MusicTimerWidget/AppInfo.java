/*
 * Data holder for one selectable app entry: icon, label, package and activity names, plus two
 * flags.
 */
package com.ixtatix.MusicTimerWidget;

import android.graphics.Bitmap;

public class AppInfo {
	public Bitmap iconBitmap;
	public CharSequence title;
	public String packageName;
	public String activityName;
	public boolean isChecked;
	public boolean isTimer;
}
