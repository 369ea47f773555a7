/*
 * Shows an interstitial ad in its own activity and closes the activity once the ad is dismissed,
 * fails to load, or has not arrived within five seconds.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.admixer.AdInfo;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;

public class CPMActivity extends Activity{
	
	/**
	 * Set only by the received callback; the delayed timeout message checks it to decide whether
	 * to close.
	 */
	private boolean isReceiveAd = false;
	private Handler handler;
	private RelativeLayout CPMlayout;
	private InterstitialAd interstialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cpm_activity);
		CPMlayout = (RelativeLayout) findViewById(R.id.cpm_layout);
		addInterstitialView();
		
		// The message sent five seconds after creation finishes the activity unless an ad has been
		// received by then, so a silent ad network cannot leave an empty screen.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//5초후 광고 없으면 activity 종료한다.
				if(!isReceiveAd){
					finish();
				}
			}	
		};
		handler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * The null check makes repeated calls create and start the interstitial only once per activity
	 * instance.
	 */
	void addInterstitialView(){
		if(interstialAd == null){
			AdInfo adinfo = new AdInfo("ADMIXER_APP_CODE");
			
			interstialAd = new InterstitialAd(this);
			interstialAd.setAdInfo(adinfo, this);
			interstialAd.startInterstitial();
			
			interstialAd.setInterstitialAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialAdReceived(String adSpaceId, InterstitialAd arg1) {
					isReceiveAd = true;
				}
				
				@Override 
				public void onInterstitialAdFailedToReceive(int errorCode, String adSpaceId, InterstitialAd arg2) {
					finish();
				}
	
				@Override
				public void onInterstitialAdClosed(InterstitialAd arg0) {
					finish();
				}
			}); 
		}
	}

}
