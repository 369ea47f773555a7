/*
 * Static helpers for the timer widget: zero-padding time fields, checking through ActivityManager
 * whether the timer service class is running, opening the end dialog, reading ringtone titles,
 * playing the default notification sound, and keeping a timer end time. The end time is a long
 * stored under "time" in the private "checkSetting" preferences. setEndTime stores it, getEndTime
 * reads it (0 when unset), and initEndTime resets it to 0.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class Utils {
	public static final String RINGTONE = "ringtone";
	public static final String PREFERENCES_NAME = "Timer";
	public static final String START="start";
	public static final int TIMER=200;
	public static final String RINGWHENOFF="ringwhenoff";
	private static int mEndTime=0;
    public static final String PACKAGE_NAME = "com.ixtatix.callsetting";
    private static final String CALL_SETTINGS_PREF = "CallSettings";
	private static final String KEY_AUTOANSWER="auto_answer";
	/**
	 * Pads values below 10 with a leading zero, so 7 gives "07" and 12 gives "12"; a negative
	 * value such as -3 also gets the zero, giving "0-3".
	 */
	public static String transferTime(int time){
		String temp;
		if(time<10){
			temp="0"+time;
		}else{
			temp=""+time;
		}
		return temp;
	}
	public static boolean isTimerPlayed(Context ctx){
		String serviceName="com.ixtatix.MusicTimerWidget.MusicTimerService";
		boolean isWork=false;
		ActivityManager am=(ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches full class names only, so a service must be exactly this class to count; an
        // empty list leaves the result false.
        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
        if( rs.size()>0){  
            for (int i=0;i<rs.size();i++) {  
                ActivityManager.RunningServiceInfo rsi = rs.get(i);  
                String runningServiceName = rsi.service.getClassName();  
                if (runningServiceName.equals(serviceName)) {  
                    isWork = true;  
                    break;  
                }  
            }  
        }else{
        	isWork=false;
        }
		return isWork;
	}
	public static void showEndPopup(Context ctx){
		Intent intent = new Intent(ctx,MusicTimerEndDialogEn2.class);
		// Starting an activity from a context that is not an Activity requires this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	public static String getContentName(Context ctx,String songUri){
	    Ringtone mybell=RingtoneManager.getRingtone(ctx, Uri.parse(songUri));
	    return mybell.getTitle(ctx);
	}
    public static void ringNotification(Context context) 
    { 
        Ringtone ringtone = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_NOTIFICATION_URI); 
        ringtone.play(); 
    } 
	public static long getEndTime(Context context){
		SharedPreferences settings = context.getSharedPreferences("checkSetting", Context.MODE_PRIVATE);
		return settings.getLong("time", 0);
	}
	public static void setEndTime(Context context, long endTime){
		SharedPreferences settings = context.getSharedPreferences("checkSetting", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong("time", endTime);
		// commit writes synchronously, so a following getEndTime sees the new value.
		editor.commit();
	}
	public static void initEndTime(Context context){
		SharedPreferences settings = context.getSharedPreferences("checkSetting", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong("time", 0);
		editor.commit();
}
}
