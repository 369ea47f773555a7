/*
 * Builds the list of music players the user can pick from and shows it through MusicAppsAdapter. A
 * fixed default-player entry goes first. Launcher apps from three specific packages come next.
 * Media-button receivers whose package is not already listed come last. Every entry's icon is
 * redrawn into a fixed-size bitmap so rows are uniform.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MusicAppSelectActivity extends Activity{

	private ArrayList<AppInfo> musicAppslist = new ArrayList<AppInfo>();
	private List<ResolveInfo> mPlayerList = null;
	ListAdapter listAdapter;
	/**
	 * A launcher query intent; its category is added in onCreate before it is used to list all
	 * launcher activities.
	 */
	private Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
	private ListView appListView = null;
	private List<ResolveInfo> allApps = null;
	final static int ICON_SIZE = 80; 

	
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		
		setContentView(R.layout.music_app_select);
		setTitle(R.string.select_music_app);
		
		final PackageManager packageManager = getPackageManager();
		mPlayerList = getMusicAppsInfoList(packageManager);
		
		appListView = (ListView)findViewById(R.id.musicAppsListView);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		allApps = packageManager.queryIntentActivities(mainIntent, 0);
		
		
		
		// The default entry stores the same intent action string as both package and activity name
		// rather than a real package, so whatever reads the choice must treat that string
		// specially.
		AppInfo appInfo = new AppInfo();
		Drawable drawable = getResources().getDrawable(R.drawable.icon);
		appInfo.iconBitmap = createIconBitmap(drawable);
		appInfo.title = getText(R.string.default_music);
		appInfo.packageName = "android.intent.action.MUSIC_PLAYER";
		appInfo.activityName = "android.intent.action.MUSIC_PLAYER";
		musicAppslist.add(appInfo);
		

		
		for(int i=0; i< allApps.size(); i++){
			ResolveInfo info = allApps.get(i);
			AppInfo app = new AppInfo();
			
			Drawable iconDrawable = info.activityInfo.loadIcon(packageManager);
			app.iconBitmap = createIconBitmap(iconDrawable);
			app.title = info.activityInfo.loadLabel(packageManager);
			
			app.packageName = info.activityInfo.packageName;
			app.activityName = info.activityInfo.name;
			
			// Only launcher activities of these three packages are kept; every other launcher app
			// is dropped here.
			if(app.packageName.equals("com.iloen.melon") ||	app.packageName.equals("com.soribada.android") || app.packageName.equals("jp.tom016.flipf")){
				musicAppslist.add(app);
			}
		}
		
		
		// The bound stops one short of the end, so the last receiver entry is never visited. That
		// entry is the com.android.music one appended by getMusicAppsInfoList.
		for(int k=0;k<mPlayerList.size()-1;k++){
			boolean check = false;
			ResolveInfo infoApp = mPlayerList.get(k);
			AppInfo app = new AppInfo();
			
			Drawable iconDrawable = infoApp.activityInfo.loadIcon(packageManager);
			app.iconBitmap = createIconBitmap(iconDrawable);
			app.title = infoApp.activityInfo.loadLabel(packageManager);
			app.packageName = infoApp.activityInfo.packageName;
			app.activityName = infoApp.activityInfo.name;
			
			// Removes duplicates by package name, so a player already added from the launcher pass
			// keeps that entry. For example, a package that has both a launcher activity and a
			// media-button receiver appears once.
			for(int i=0;i<musicAppslist.size();i++){
				AppInfo temp = musicAppslist.get(i);
				if(app.packageName.equals(temp.packageName)) {
					check = true;
					break;
				}
			}
			
			if(!check){
				musicAppslist.add(app);
			}
			
		}
		
		listAdapter = new MusicAppsAdapter(this, musicAppslist);
		appListView.setAdapter(listAdapter); 
		
	}

	/**
	 * Draws any drawable into a new 80x80 ARGB bitmap. setBounds scales the drawable to the full
	 * square, so icons of any native size come out the same size.
	 */
	private Bitmap createIconBitmap(Drawable icon) {
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);  

		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
		icon.draw(canvas);
		
		return bitmap;
	}

	
	
	/**
	 * Lists media-button broadcast receivers, drops four excluded packages by exact package name,
	 * and appends a hand-built com.android.music receiver entry. That entry is not from the query,
	 * so it exists even when no such receiver is installed.
	 */
	public List<ResolveInfo> getMusicAppsInfoList(PackageManager pm) {

		    List<ResolveInfo> broadcasts = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER );
 		    ArrayList<String> exceptionPackage = new ArrayList<String>();
 		    
 		    exceptionPackage.add("com.sec.android.app.videoplayer");
 		    exceptionPackage.add("com.sec.android.app.ve");
 		    exceptionPackage.add("com.sec.android.app.soundplayer");
 		    exceptionPackage.add("com.sec.android.app.voicerecorder");
 		    List<ResolveInfo> modifyList = new ArrayList<ResolveInfo>();
 		    for(ResolveInfo info : broadcasts){
 		    	boolean isException = exceptionPackage.contains(info.activityInfo.packageName);
 		    	if(!isException)
 		    		modifyList.add(info);
 		    }
 		    
 		    ResolveInfo info = new ResolveInfo();
 		    info.activityInfo = new ActivityInfo();
 		    info.activityInfo.packageName = "com.android.music";
 		    info.activityInfo.name = "com.android.music.MediaButtonIntentReceiver";
 		    modifyList.add(info);
 		    
 		    return modifyList;
	}
}
