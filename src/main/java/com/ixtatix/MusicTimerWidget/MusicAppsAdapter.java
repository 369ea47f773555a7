/*
 * Binds a list of AppInfo entries to rows with an icon, a title and a radio button, and turns a
 * tap into the saved music app choice. The constructor reads the saved package once and sets every
 * entry's isChecked flag, so getView only reflects those flags. A tap stores the package and the
 * isSelectMusic flag, broadcasts the changeSetting action and finishes the context, which must
 * therefore be an Activity.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the music app list, with the saved choice checked. Choosing a row saves it, tells
 * MusicAppService to rebuild its player filter and closes the list.
 */
public class MusicAppsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AppInfo> appList;

	public MusicAppsAdapter(Context context, ArrayList<AppInfo> appList) {
		this.context = context;
		this.appList = appList;
		// Null when nothing is saved yet; equals(null) is then false for every entry, so no row
		// starts checked.
		String packageName = context.getSharedPreferences("checkSetting", Context.MODE_PRIVATE).getString("packageName", null);
		for(AppInfo app : appList) {
			app.isChecked = app.packageName.equals(packageName);
		}
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a row only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old values and listener, so all three views and the listener
		// are set again below for this position.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.music_app_row, parent, false);
		}
		final AppInfo app = appList.get(position);
		((ImageView)convertView.findViewById(R.id.music_app_icon)).setImageBitmap(app.iconBitmap);
		((TextView)convertView.findViewById(R.id.music_app_title)).setText(app.title);
		((RadioButton)convertView.findViewById(R.id.music_app_radio)).setChecked(app.isChecked);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = context.getSharedPreferences("checkSetting", Context.MODE_PRIVATE).edit();
				editor.putString("packageName", app.packageName);
				editor.putBoolean("isSelectMusic", true);
				// commit writes before it returns, so the choice is stored before the broadcast
				// makes MusicAppService rebuild its filter from it.
				editor.commit();
				context.sendBroadcast(new Intent("com.ixtatix.MusicTimerWidget.changeSetting"));
				((Activity)context).finish();
			}
		});
		return convertView;
	}
}
