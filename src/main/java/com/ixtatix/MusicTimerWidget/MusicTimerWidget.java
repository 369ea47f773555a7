/*
 * Presents a single-choice list of timer lengths, and on OK either starts a music stop timer,
 * cancels one, or refuses because no music is playing. onItemClick maps the chosen row to minutes
 * through timerArray. onClick starts a timer by storing a wall-clock end time through Utils and
 * passing an elapsedRealtime deadline to MusicTimerService. For a zero selection it instead clears
 * the end time, broadcasts a widget update and stops the service. An information dialog shows
 * while the shared "information" preference still holds this class's default, and a banner ad is
 * added to ad_layout.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;

import java.util.ArrayList;

public class MusicTimerWidget extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static String TAG = "MusicWidgetProvider";
    public static int TIMER_START_TIME = 30;
    public static boolean isStop = false;
    private PendingIntent pendingIntent2;
    final int INFORMATION = 2;
    private Button settingButton;
    private Button okButton;
    private Button cancelButton;
    /**
     * Selected minutes. It starts at 0, so pressing OK without picking a row cancels a running
     * timer.
     */
    private int timer = 0;
    // 목록 위치별 타이머 시간(분)
    private int[] timerArray = new int[] {0,5,10,20,30,60,120,180};
    private int firstStart;
    private LinearLayout settingLinearLayout;
    private LayoutInflater layoutInflater;
    public int sensorNum;
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_dialog);
        // This local list of labels shadows the int timerArray field; only the labels feed the
        // adapter.
        ArrayList<String> timerArray = new ArrayList<String>();
        String[] timerString = getResources().getStringArray(R.array.select_timer);
        for(int i = 0; i < timerString.length; i++){
        	timerArray.add(timerString[i]);
        }
        ArrayAdapter<String> adt = new ArrayAdapter<String>(MusicTimerWidget.this, android.R.layout.simple_list_item_single_choice, timerArray);
        ListView list = (ListView)findViewById(R.id.setting_list);
        list.setAdapter(adt);
        // Single-choice mode lets the list show the checked row; the row's minutes are captured in
        // onItemClick.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);
        settingButton = (Button)findViewById(R.id.setting);
        settingButton.setOnClickListener(this);
        okButton = (Button)findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        // Default 2 means no answer is stored yet. The key is shared with MusicTimerStandard,
        // whose dialog writes 12 or 8, so an answer there also keeps this dialog from showing.
        firstStart = getSharedPreferences("information", Context.MODE_PRIVATE).getInt("information", INFORMATION);
        if(firstStart == INFORMATION) {
        	showDialog(INFORMATION);
        }
        layoutInflater = getLayoutInflater();
        settingLinearLayout = (LinearLayout)findViewById(R.id.ad_layout);
        addBannerView();
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The OK button writes nothing, so the dialog reappears on each create until the
        // preference changes.
        return new AlertDialog.Builder(MusicTimerWidget.this)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.music_info)
            .setMessage(R.string.information_text)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
    }
    
    @Override
    public void onClick(View view) {
    	if(view.equals(settingButton)) {
    		Intent i = new Intent(MusicTimerWidget.this, MusicTimerSetting.class);
    		startActivity(i);
    	} else if(view.equals(okButton)) {
    		AudioManager am =  (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    		Log.d(TAG, "audioManager.isMusicActive() : "+am.isMusicActive());
    		// Start needs audio already playing. With nothing playing, the end dialog is shown
    		// with "stop" set, whatever row was selected.
    		if(am.isMusicActive()) {
    			if(timer != 0)
	            {
	                Toast.makeText(MusicTimerWidget.this, R.string.start_timer, Toast.LENGTH_SHORT).show();
	        		// For the 30-minute row (position 4), endTime is now + 1,800,000 ms and the
	        		// service deadline is elapsedRealtime + 1,800,000 ms.
	        		long endTime = System.currentTimeMillis();
	        		endTime += (1000L * (timer * 60));
	        		Utils.setEndTime(MusicTimerWidget.this, endTime);
	        		long duringTime = SystemClock.elapsedRealtime();
	        		duringTime += (timer * 60000L);
	                Intent startTimerIntent = new Intent(MusicTimerWidget.this, MusicTimerService.class);
	                startTimerIntent.putExtra("duringTime", duringTime);
	                startService(startTimerIntent);              							
					finish();
	            }
	            else
	            {
	                // A zero selection means cancel: clear the stored end time, let the widget
	                // redraw through the update broadcast, and stop the service.
	                Utils.initEndTime(MusicTimerWidget.this);
	                Intent i = new Intent("com.ican.MusicTimerWidget.widget_update");
	                sendBroadcast(i);
	                Intent mIntent = new Intent(MusicTimerWidget.this, MusicTimerService.class);
	                stopService(mIntent);
					finish();
	            }
    		} else {
    			Intent i = new Intent(MusicTimerWidget.this, MusicTimerEndDialogEn2.class);
    			i.putExtra("stop", true);
                startActivity(i);							
				finish();
    		}
    	} else if(view.equals(cancelButton)) {
    		finish();
    	}
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only records the choice; nothing starts until OK is pressed.
		timer = timerArray[position];
	}
	
	
	/**
	 * Called at the end of onCreate because it adds the banner into ad_layout, which is looked up
	 * just before.
	 */
	void addBannerView() {
    	     // 배너 광고 설정 
            AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");

            // 테스트 모드
            adInfo.setTestMode(true);

            // 기본 광고 표시 시간 설정
            adInfo.setDefaultAdTime(0);

            // 광고 호출 제한
            adInfo.setMaxRetryCountInSlot(-1); 
            
            // 애드뷰 초기화         
            AdView adView = new AdView(MusicTimerWidget.this);
            adView.setAdInfo(adInfo, MusicTimerWidget.this);
            
            // 애드뷰를 항상 표출
            adView.setAlwaysShowAdView(true);         
            
            adView.setAdViewListener(new AdViewListener() {
                public void onReceivedAd(String adName, AdView adView) {
                    // 광고 수신 성공
                    
                }

                public void onFailedToReceiveAd(int errCode, String adName, AdView adView) {
                    // 광고 수신 실패
                }

                public void onClickedAd(String adName, AdView adView) {
                    // 광고 클릭.
                    
                }
            });
            // 애드뷰 위치 설정 - 화면 아래쪽에 위치
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adView.setLayoutParams(params);

            settingLinearLayout.addView(adView);
    }
	
	/**
	 * Builds and starts a new interstitial on each call, with timeout 0 and empty listener
	 * callbacks registered before startInterstitial.
	 */
	void addInterstitialAdView() {
        
        
        // 전면광고 설정.
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");
        adInfo.setInterstitialTimeout(0);

// 전면광고 초기화
    

        InterstitialAd interstialAd = new InterstitialAd(MusicTimerWidget.this);
        interstialAd.setAdInfo(adInfo, this);

        interstialAd.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdReceived(String adName, InterstitialAd interstialad)
            {
                // 광고 수신 성공
       
            }

            public void onInterstitialAdFailedToReceive(int errCode, String adName, InterstitialAd interstialAd)
            {
                // 광고 수신 실패
                
            }

            public void onInterstitialAdClosed(InterstitialAd interstialAd)
            {
                // 광고 창이 닫힘
            }
        });
// 전면 광고 수행.
        interstialAd.startInterstitial();
    }
}
