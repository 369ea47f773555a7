/*
 * Lets the user pick a duration on a 24-hour TimePicker and start a timer that stops music, but
 * only if music is already playing. Picker changes and the settings result write mSettingHour and
 * mSettingMinute. updateScreen then redraws the duration text, the predicted stop time and the
 * button states from those fields and from the end time stored through Utils. Starting stores a
 * wall-clock end time, hands an elapsedRealtime deadline to MusicTimerService and finishes; the
 * reset button clears that state and stops the service. While a timer runs, a Handler runnable
 * started in onResume and removed in onPause keeps the texts current.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;

import java.util.Calendar;

public class MusicTimerStandard extends Activity implements TimePicker.OnTimeChangedListener
{
    private static final String LOG_TAG = "ICAN";
    private InterstitialAd interstialAd;
    /**
     * Default for the "information" preference. While the stored value still equals it, onCreate
     * shows the information dialog; the dialog's star and end buttons overwrite it with 12 or 8,
     * which stops further showings.
     */
    final int INFORMATION = 7;
    final int KOREA_INFORMATION = 11;
    private Button mSetting;
    private Button mStart;
    private Button mPause;
    private Button mRestart;
    private Button mInit;
    
    private TextView mMainDuring;
    private TextView mMainStopTime;

    
    /**
     * Selected duration parts, combined by getDuringMinute; they are written by the picker
     * listener, onActivityResult and the reset button.
     */
    private int mSettingHour;
    private int mSettingMinute;
    private int firstStart;
    
    private TimePicker timePicker;
    private LayoutInflater layoutInflater;
    private LinearLayout buttonLayout;
    private LinearLayout mannerModeLayout;
    
    /**
     * Last minute value seen by updateIngScreen. It is static, so it survives recreation of the
     * activity; the -1 start differs from any non-negative minute, so the first comparison
     * triggers a refresh.
     */
    private static int mIngMinutes = -1;
    
    /**
     * Request code matched in onActivityResult before the "hour" and "minute" extras are read.
     */
    private final int REQ_SETTINGTIME = 101;
    
    /**
     * Created on the main thread in onCreate, so posted runnables run on the UI thread and may
     * touch views.
     */
    private Handler mHandler;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setContentView(R.layout.standard_mode_activity);
        layoutInflater = this.getLayoutInflater();
        mannerModeLayout = (LinearLayout)findViewById(R.id.manner_mode_layout);
        timePicker = (TimePicker)findViewById(R.id.time);
        buttonLayout = (LinearLayout)findViewById(R.id.ad_layout);
        mSetting = (Button)findViewById(R.id.main_manner_setting);
        mStart = (Button)findViewById(R.id.main_manner_start);
        mPause = (Button)findViewById(R.id.main_manner_pause);
        mRestart = (Button)findViewById(R.id.main_manner_restart);
        mInit = (Button)findViewById(R.id.main_manner_init);
        mMainDuring = (TextView)findViewById(R.id.main_manner_during);
        mMainStopTime = (TextView)findViewById(R.id.main_manner_stoptime);
        
        // In 24-hour mode the hour field runs 0 to 23 and is used directly as hours of duration,
        // with no AM/PM split.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        
        setClickEvent();
        
        // Starts at 0:00, which leaves the start button disabled until a non-zero duration is
        // picked.
        mSettingHour = 00;
        timePicker.setCurrentHour(mSettingHour);
        mSettingMinute = 00;
        timePicker.setCurrentMinute(mSettingMinute);
        
        addBannerView();
        
        // isSelectMusic stays false until a music app has been chosen. Until then the chooser
        // activity opens on top of this one, in place of the info dialog and interstitial.
        SharedPreferences settings = getSharedPreferences("checkSetting", Context.MODE_PRIVATE);
        boolean isSelectMusic = settings.getBoolean("isSelectMusic", false);
        if(isSelectMusic == false) //첫 실행임.
        {
            Intent intent = new Intent(MusicTimerStandard.this, MusicAppSelectActivity.class);
            startActivity(intent);
        }else //두번째 실행임. 음악앱 선택 안하면 이거 실행할 수 없음.
        {
            // Reads with INFORMATION as the default, so a missing key counts as not yet answered.
            firstStart = getSharedPreferences("information", Context.MODE_PRIVATE).getInt("information", INFORMATION);
            if(firstStart == INFORMATION)
            {
                showDialog(INFORMATION);
            }
            // Shows the interstitial only when the current millisecond count leaves remainder 1
            // modulo 3, about one launch in three.
            if(System.currentTimeMillis() % 3 == 1)
            {
                addInterstitialAdView();
            }
        }
        
        mSetting.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                Intent i2 = new Intent(MusicTimerStandard.this, MusicTimerSetting.class);
                startActivity(i2);
            }
            
        });
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    private void setClickEvent()
    {
        mStart.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // 음악이 재생 중이어야 타이머를 시작할 수 있음.
                
                    AudioManager am =  (AudioManager)getSystemService(Context.AUDIO_SERVICE);                       
                    // Start requires audio to be playing at that moment. Otherwise the end dialog
                    // opens with "stop" set and this screen closes.
                    if(am.isMusicActive()) 
                    {
                        Toast.makeText(MusicTimerStandard.this, R.string.start_timer, Toast.LENGTH_SHORT).show();
                        // Two deadlines for the same duration: a wall-clock one stored through
                        // Utils for display, and one on the elapsedRealtime clock for the service,
                        // which keeps counting in deep sleep and ignores wall-clock changes. For 1
                        // h 30 min, getDuringMinute is 90 and both add 5,400,000 ms.
                        long endTime = System.currentTimeMillis();
                        endTime += (1000L * (getDuringMinute() * 60));
                        Utils.setEndTime(MusicTimerStandard.this, endTime);
                        long duringTime = SystemClock.elapsedRealtime();
                        duringTime += (getDuringMinute() * 60000L);
                        Intent startTimerIntent = new Intent(MusicTimerStandard.this, MusicTimerService.class);
                        startTimerIntent.putExtra("duringTime", duringTime);
                        startService(startTimerIntent);
                        finish();
                    } else 
                    {
                        Intent i = new Intent(MusicTimerStandard.this, MusicTimerEndDialogEn2.class);
                        i.putExtra("stop", true);
                        startActivity(i);
                        finish();
                    }
                 
                
            }
            
        });
        
        
        mInit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0)
            {
               // Reset clears the stored end time and asks the widget to redraw through the custom
               // update broadcast. It then stops the service and zeroes the picker and fields, so
               // updateScreen redraws with a zero duration.
               Utils.initEndTime(MusicTimerStandard.this);
               Intent i = new Intent("com.ican.MusicTimerWidget.widget_update");
               sendBroadcast(i);
               Intent mIntent = new Intent(MusicTimerStandard.this, MusicTimerService.class);
               stopService(mIntent);
               mSettingHour = 0;
               timePicker.setCurrentHour(mSettingHour);
               mSettingMinute = 0;
               timePicker.setCurrentMinute(mSettingMinute);
               updateScreen();
            }
            
        });
        
    }
    
    /**
     * Total duration in minutes; from the picker the largest is 23 * 60 + 59 = 1439.
     */
    private int getDuringMinute()
    {
        return mSettingHour * 60 + mSettingMinute;
    }
    
    /**
     * With a timer running, the stop time comes from the stored end time. duringTime keeps its
     * non-zero start value of 100, so the stop time stays visible and the duration text is not
     * touched. Otherwise the stop time is now plus the picked duration; for example 0:45 picked at
     * 22:30 shows 45 with the plural string and a stop time of 23:15.
     */
    private void setTimeText()
    {
        int duringTime = 100;
        long endTime = System.currentTimeMillis();
        if(Utils.isTimerPlayed(this))
        {
            endTime = Utils.getEndTime(this);
        }
        else
        {
            duringTime = getDuringMinute() * 60;
            endTime += 1000L * duringTime;
        }
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);
        int hour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = endCalendar.get(Calendar.MINUTE);
        
        
        if(!Utils.isTimerPlayed(this))
        {
            // duringTime / 60 is whole minutes, so 0 and 1 both take the singular string.
            if((duringTime / 60) <= 1)
            {
                //singular
                mMainDuring.setText((duringTime / 60) + " " + getResources().getText(R.string.during_time_manner_singular));
            }else
            {
                //plural
                mMainDuring.setText((duringTime / 60) + " " + getResources().getText(R.string.during_time_manner));
            }
        }
        mMainStopTime.setText(getResources().getText(R.string.stop_time) + " " + Utils.transferTime(hour) + " : " + Utils.transferTime(minute));
        
        
        // 설정된 시간이 없으면 종료 시각을 숨김.
        if(duringTime <= 0)
        {
            mMainStopTime.setVisibility(View.INVISIBLE);
        }else
        {
            mMainStopTime.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws once. If a timer is running, the ticking runnable starts after 10 ms.
        updateScreen();
        if(Utils.isTimerPlayed(this))
        {
            mHandler.postDelayed(mUpdateIngScreen, 10);
        }
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("ICAN", "ICAN onPause");
        // Pairs with the post in onResume: no refresh runs while the screen is hidden, and
        // resuming does not add a second chain of callbacks.
        mHandler.removeCallbacks(mUpdateIngScreen);
    }
    
    /**
     * Reposts itself every second while Utils reports a running timer, and stops rescheduling as
     * soon as it doesn't.
     */
    private Runnable mUpdateIngScreen = new Runnable(){
        public void run()
        {
           updateIngScreen();
           // 타이머가 도는 동안 1초마다 화면 갱신.
           if(Utils.isTimerPlayed(MusicTimerStandard.this))
           {
               mHandler.postDelayed(this, 1000);
           }else
           {
               mHandler.removeCallbacks(this);
           }
        }
    };
    
    private void updateIngScreen()
    {
        // Splits the value from Utils.getEndTime, taken as seconds, into hour, minute and second.
        // Only the minute is used: setTimeText is called just when it changes, so the texts are
        // not rebuilt every second.
        int duringSecond = (int) Utils.getEndTime(this);
        
        int hour = (duringSecond/60)/60;
        int minute = (duringSecond/60) % 60;
        int second = duringSecond % 60;
        if(mIngMinutes != minute)
        {
            setTimeText();
        }
        mIngMinutes = minute;        
    }
    
    /**
     * Single redraw entry used by resume, picker changes, the settings result and reset.
     */
    private void updateScreen()
    {
        setTimeText();
        setStartButton();
        setInitButtonText();
    }
    
    /**
     * Shows the start button and hides the other two on each call. It is disabled for 0:00 and
     * enabled for a non-zero duration when no timer runs; when a timer runs with a non-zero
     * duration, it keeps its previous enabled state.
     */
    private void setStartButton()
    {
        
        mRestart.setVisibility(View.INVISIBLE);
        mStart.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.INVISIBLE);
  
        // 설정된 시간이 있을 때만 시작하기 버튼을 활성화.
        if(mSettingHour <= 0 && mSettingMinute <= 0)
        {
            mStart.setEnabled(false);
        }else if(!Utils.isTimerPlayed(this)){
            mStart.setEnabled(true);
        }
    }
    
    private void setInitButtonText()
    {
        // The same button reads as end while a timer runs and as init otherwise; its click handler
        // does the same reset in both cases.
        if(Utils.isTimerPlayed(this))
        {
            mInit.setText(R.string.end);
        } else
        {
            mInit.setText(R.string.init);
        }
    }

  
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay,
            int minute)
    {
        // Keeps the fields in step with the picker, so getDuringMinute and the start button follow
        // every change.
        mSettingHour = hourOfDay;
        mSettingMinute = minute;
        updateScreen();  
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       
        // Only results for REQ_SETTINGTIME with RESULT_OK are read. On that path data must be
        // non-null, and a missing "hour" or "minute" extra reads as 0.
        if(requestCode == REQ_SETTINGTIME)
        {
            if(resultCode == RESULT_OK)
            {
                Bundle b = data.getExtras();
                mSettingHour = b.getInt("hour");
                mSettingMinute = b.getInt("minute");
                updateScreen();
            }
        }
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ignores id and builds the same information dialog for any request. The star and end
        // buttons record an answer in the "information" preference; the next button writes
        // nothing, so the dialog returns on the next launch.
        return new AlertDialog.Builder(MusicTimerStandard.this)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.music_info)
            .setMessage(R.string.information_text)
            .setPositiveButton(R.string.dialog_star, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Opens this app's store page through a market URI, then stores the answer the
                    // same way as the end button.
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixtatix.MusicTimerWidget"));
                    startActivity(goMarket);
                    SharedPreferences settings = getSharedPreferences("information", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Stores 12 when the locale's language display name equals the Korean name for
                    // Korean, and 8 otherwise. Either value differs from INFORMATION, so the
                    // dialog no longer appears.
                    String country = getResources().getConfiguration().locale.getDisplayLanguage();
                    if(country.equals("한국어")) {
                        editor.putInt("information", 12);
                    } else {
                        editor.putInt("information", 8);
                    }
                    // commit writes synchronously before the dialog closes.
                    editor.commit();
                }
            })
            .setNeutralButton(R.string.dialog_next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                	// 아무 것도 하지 않음
                }
                
            })
            .setNegativeButton(R.string.dialog_end, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SharedPreferences settings = getSharedPreferences("information", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    String country = getResources().getConfiguration().locale.getDisplayLanguage();
                    if(country.equals("한국어")) {
                        editor.putInt("information", 12);
                    } else {
                        editor.putInt("information", 8);
                    }
                    editor.commit();
                }
                
            })
            .create();
    }

    
    /**
     * Builds the interstitial only while the field is null and then keeps it there, so later calls
     * do nothing.
     */
    void addInterstitialView() {
        if (interstialAd == null) {
            AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");

// 전면광고 초기화
            interstialAd = new InterstitialAd(this);
            interstialAd.setAdInfo(adInfo, this);

// 전면 광고 수행.
            interstialAd.startInterstitial();

            interstialAd.setInterstitialAdListener(new InterstitialAdListener() {
                public void onInterstitialAdReceived(String adName, InterstitialAd interstialad)
                {
                    // 광고 수신 성공
                }

                public void onInterstitialAdFailedToReceive(int errCode, String adName, InterstitialAd interstialAd)
                {
                	//광고 수신 실패
                }

                public void onInterstitialAdClosed(InterstitialAd interstialAd)
                {
                    // 광고 창이 닫힘
                }
            });
        }
    }
    
    /**
     * Called from onCreate after the views are bound, because it appends the banner into
     * buttonLayout. The banner uses test mode, default ad time 0 and retry limit -1, with
     * bottom-aligned layout params.
     */
    void addBannerView() {
        Log.d(LOG_TAG, "ICAN addBannerView");
        // 배너 광고 설정
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");

        // 테스트 모드
        adInfo.setTestMode(true);

        // 기본 광고 표시 시간 설정
        adInfo.setDefaultAdTime(0);

        // 광고 호출 제한
        adInfo.setMaxRetryCountInSlot(-1);

// 애드뷰 초기화
        AdView adView = new AdView(MusicTimerStandard.this);
        adView.setAdInfo(adInfo, MusicTimerStandard.this);

// 애드뷰를 항상 표출
        adView.setAlwaysShowAdView(true);

        adView.setAdViewListener(new AdViewListener() {
            public void onReceivedAd(String adName, AdView adView) {
                // 광고 수신 성공
                Log.d(LOG_TAG, "ICAN onReceivedAd");
            }

            public void onFailedToReceiveAd(int errCode, String adName, AdView adView) {
                // 광고 수신 실패
                Log.d(LOG_TAG, "ICAN onFailedToReceiveAd");
            }

            public void onClickedAd(String adName, AdView adView) {
                // 광고 클릭.
                Log.d(LOG_TAG, "ICAN onClickedAd");
            }
        });
        // 애드뷰 위치 설정 - 화면 아래쪽에 위치
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(params);

        buttonLayout.addView(adView);
    }
    
    /**
     * Builds a new interstitial on each call, held only in a local variable, with interstitial
     * timeout 0. The logging listener is registered before startInterstitial is called.
     */
    void addInterstitialAdView() {
        
        
        // 전면광고 설정.
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");
        adInfo.setInterstitialTimeout(0);

// 전면광고 초기화

        InterstitialAd interstialAd = new InterstitialAd(MusicTimerStandard.this);
        interstialAd.setAdInfo(adInfo, this);

        interstialAd.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdReceived(String adName, InterstitialAd interstialad)
            {
                // 광고 수신 성공
                Log.d(LOG_TAG, "ICAN onInterstitialAdReceived");
       
            }

            public void onInterstitialAdFailedToReceive(int errCode, String adName, InterstitialAd interstialAd)
            {
                // 광고 수신 실패
                Log.d(LOG_TAG, "ICAN onInterstitialAdFailedToReceive");
                
            }

            public void onInterstitialAdClosed(InterstitialAd interstialAd)
            {
                // 광고 창이 닫힘
                Log.d(LOG_TAG, "ICAN onInterstitialAdClosed");
            }
        });
// 전면 광고 수행.
        interstialAd.startInterstitial();
    }
}
