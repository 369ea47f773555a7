/*
 * Shows the end_dialog layout with one of two messages and closes when its OK button is pressed.
 */
package com.ixtatix.MusicTimerWidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Popup shown when the timer has stopped the music, or with "stop" = true when a timer was asked
 * for while no music was playing.
 */
public class MusicTimerEndDialogEn2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_dialog);
		TextView message = (TextView)findViewById(R.id.end_message);
		// Only an explicit true picks stop_message; a missing extra reads as false and gives
		// end_message.
		if(getIntent().getBooleanExtra("stop", false)) {
			message.setText(R.string.stop_message);
		} else {
			message.setText(R.string.end_message);
		}
		findViewById(R.id.end_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
