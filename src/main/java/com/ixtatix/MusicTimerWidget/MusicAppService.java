/*
 * Background service that keeps the widget's now-playing info current. It registers one receiver
 * for a settings-change action and for player broadcast actions chosen from the saved player
 * package. Play-state and metadata broadcasts copy artist, title and id into static fields and
 * broadcast a widget update. Widget code reads those fields through the static getters. A settings
 * change rebuilds the registration so it follows the newly saved player.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BadParcelableException;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class MusicAppService extends Service{

	private SensorManager sensorManager;
	
	private static final int DATA_X = 0;
	private static final int DATA_Y = 1;
	private static final int DATA_Z = 2;
	

	private boolean isHeadsetChecked;
	
	private static int sensorNum2;
	

	private long lastTime;
	private float speed;
	private float lastX;
	private float lastY;
	private float lastZ;
	private float x,y,z;
	private int condition;
	
	private int STATE_CONNECTED = 2;
	private int STATE_CONNECTING = 1;
	private int STATE_DISCONNECTED = 0;
	
	
	/**
	 * Static so widget code can read the latest track without binding to the service; they keep
	 * their last values until a broadcast with a track name replaces them.
	 */
	public static long mAlbumId;
    public static String mArtist;
    public static String mTitle;
	
	public ArrayList<String> mAlbumartIDList;
	public ArrayList<String> mMusicIDList;
	
	private boolean isShaking = false;
	private boolean isSettingChecked = false;
	private boolean isBacklightChecked = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter("com.ixtatix.MusicTimerWidget.changeSetting");
		
		// The same receiver is registered twice, once per filter; both feed one onReceive that
		// branches on the action.
		getApplicationContext().registerReceiver(mMusicInfoReceiver, intentFilter);
	 
        getApplicationContext().registerReceiver(mMusicInfoReceiver, getPlayerFilterFromPackage());
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		// Drops both registrations.
		getApplicationContext().unregisterReceiver(mMusicInfoReceiver);
		super.onDestroy();
	}
	
	/**
	 * Reads artist and track from either of two key spellings, preferring "artist"/"track" over
	 * "now_artist"/"now_name".
	 */
	private void updateMusicInfo(Intent intent) {

		try { 
			String artist = null;
			String track = null;
			long id = 0;
			
			if(intent.hasExtra("artist")){
				artist = intent.getStringExtra("artist");
			}else if(intent.hasExtra("now_artist")){
				 artist = intent.getStringExtra("now_artist");
			}
			 
			if(intent.hasExtra("track")){
				track = intent.getStringExtra("track");
			}else if(intent.hasExtra("now_name")){
				 track = intent.getStringExtra("now_name");
			}

			if(intent.hasExtra("album")){
				intent.getStringExtra("album"); 
			}
			
			// Players send the id as a long or an int. getLongExtra returns the default 0 when the
			// stored value is an int, so a 0 falls back to getIntExtra. An int extra of 42
			// therefore still yields 42.
			if(intent.hasExtra("id")){
				id = intent.getLongExtra("id", 0);
				if(id == 0){
					id = intent.getIntExtra("id", 0);
				}
			}

			Log.d("WidgetLog"," artist " + artist);
			Log.d("WidgetLog"," track " + track);
			
			// Without a track name the stored fields are left as they were, but the widget is
			// still told to refresh.
			if(track == null){
				updateMusicInfo();
			}else{
				mArtist = artist;
				mTitle = track;
				mAlbumId = id;
				
	
				updateMusicInfo();
			}
			
		} catch (BadParcelableException e) {
			e.printStackTrace();
		}
		
	}

private BroadcastReceiver mMusicInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            
            Log.d("WidgetLog"," mMusicInfoReceiver " + action);
            
            // Unregistering first drops both old filters. The re-registration then calls
            // getPlayerFilterFromPackage again, which reads the player package freshly saved in
            // preferences.
            if(action.equals("com.ixtatix.MusicTimerWidget.changeSetting")){
          
             	Context appContext = MusicAppService.this.getApplicationContext();
            	appContext.unregisterReceiver(MusicAppService.this.mMusicInfoReceiver);
        		IntentFilter intentFilter = new IntentFilter("com.ixtatix.MusicTimerWidget.changeSetting");
        		appContext.registerReceiver(MusicAppService.this.mMusicInfoReceiver, intentFilter);	
        		appContext.registerReceiver(MusicAppService.this.mMusicInfoReceiver,
        		                MusicAppService.this.getPlayerFilterFromPackage());
            }else if((action.endsWith(".playstatechanged") || action.endsWith(".metachanged"))){
         
            
            	SharedPreferences settings = getSharedPreferences("checkSetting", Context.MODE_PRIVATE);
        		String packageName = settings.getString("packageName", "android.intent.action.MUSIC_PLAYER");
        		
        		if((packageName.equals("com.evonit.mymusicon")) || (packageName.equals("com.estsoft.alsong")) 
        				|| (packageName.equals("com.n7mobile.nplayer")) || (packageName.endsWith("com.mnet.app")) 
        				|| (packageName.equals("com.neowiz.android.bugs"))){
        			// these players are not updated from the broadcast extras
        		}else{
        			updateMusicInfo(intent);
        		}

            }
        } 
        


    };
    
    

	/**
	 * Broadcasts the widget update action with no extras; receivers are expected to pull the data
	 * from the static getters.
	 */
	public void updateMusicInfo(){
	
		Intent intent = new Intent("com.ican.MusicTimerWidget.widget_update"); 
		
		sendBroadcast(intent);
	}
	
	/**
	 * Always includes the stock music actions plus two generic updateMediaInfo/updatePlayInfo
	 * actions. It then adds the actions of the player saved in preferences. For an unlisted
	 * package p it adds p + ".playstatechanged" and p + ".metachanged", which match the suffix
	 * test in onReceive.
	 */
	public IntentFilter getPlayerFilterFromPackage(){
		
		IntentFilter playerFilter = new IntentFilter("com.android.music.playstatechanged");
		
		playerFilter.addAction("com.android.music.metachanged");
		playerFilter.addAction("musicPlayer.service.updateMediaInfo");
		playerFilter.addAction("musicPlayer.service.updatePlayInfo");
		
		//해당 음악 플레이어에 따라서 별도로 아래의 로직을 추가해줌. 
		SharedPreferences settings = getSharedPreferences("checkSetting", Context.MODE_PRIVATE);
    	String packageName = settings.getString("packageName", MusicTimerSetting.MUSIC_CLASS[0]);
    	if(packageName.equals("com.maxmpz.audioplayer")) { // Power amp
    		playerFilter.addAction("com.maxmpz.audioplayer.TRACK_CHANGED");
    		playerFilter.addAction("com.maxmpz.audioplayer.STATUS_CHANGED");
    	}else if(packageName.equals("com.soribada.android")){
    		playerFilter.addAction("com.soribada.android.widget.PLAY");
    	}else if(packageName.equals("jp.tom016.flipf")) {
    		playerFilter.addAction("jp.tom016.flipf.ACTION_INFORM.free");
    	}else if(packageName.equals("com.mixzing.music")) {
    		playerFilter.addAction("com.mixzing.music.scrobble");
    	}else if(packageName.equals("com.mnet.app")) { //Mnet	
    		playerFilter.addAction("com.cj.android.mnet.widget.FORCE_WIDGET_PLAY_INFO_UPDATE");	
    	}else { //default 음악 플레이어
    		 playerFilter.addAction(packageName + ".playstatechanged");
    	     playerFilter.addAction(packageName + ".metachanged");
    	}
    	
	 	return playerFilter;
	}

	
	public static long getAlbumId(){
		return mAlbumId;
	}

	public static String getTitle(){
		return mTitle;
	}
	
	public static String getArtist(){
		return mArtist;
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
