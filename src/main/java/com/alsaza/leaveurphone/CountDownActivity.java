/*
 * Counts down on screen, then silences the phone and starts PickupService with
 * PickupService.isLocked set. onCreate and onResume both call startTimer, whose removeCallbacks
 * keeps just one chain of run posts; onResume also resets the count to 10. Leaving the screen in
 * onPause stops the chain and finishes the activity, and the cancel button stops it and opens
 * MainActivity.
 */
package com.alsaza.leaveurphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CountDownActivity extends Activity{

	/**
	 * Static, so they outlive this activity; they keep -101 and -102 until the lock branch stores
	 * the mode and ringer mode read before silencing.
	 */
	public static int ringerMode = -101;
	public static int audioMode = -102;
	private AudioManager audio;
	private Vibrator vibrator;
	Button cancelBtn;
	private int secondsLeft = 10;
	TextView text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_down_activity);
		init();
	}

	public void init(){
		audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		text = (TextView) findViewById(R.id.lefttime);
		cancelBtn = (Button) findViewById(R.id.cancel);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
		}

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the countdown before MainActivity comes forward; the onPause that follows
				// then finishes this activity.
				mHandler.removeCallbacks(run);
				Intent intent = new Intent(CountDownActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});

		startTimer();
	}

	public void startTimer(){
		mHandler.removeCallbacks(run);
		mHandler.post(run);
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is sent 500 ms after the lock branch runs, closing the countdown screen.
			case 0:
				finish();
				break;
			}
			
		}
		
	};
	
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			StringBuffer sb = new StringBuffer();
			sb.append(secondsLeft).append("秒钟后");
			
			// The text shows 10 down to 0, 11 ticks; the lock branch runs on the next tick, when
			// secondsLeft is -1, about 11 seconds after start.
			if (secondsLeft > -1) {
				text.setText(sb.toString());
				
				mHandler.postDelayed(run, 1000);
			}else {
				mHandler.removeCallbacks(run);
				mHandler.sendEmptyMessageDelayed(0, 500);
				PickupService.isLocked = true;
				startService(new Intent(CountDownActivity.this,PickupService.class));
				
				// Saving the current mode and ringer mode before changing them lets them be read
				// back later from the static fields.
				audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				audioMode = audio.getMode();
				ringerMode = audio.getRingerMode();
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			}
			secondsLeft--;
		}
	};

	@Override  
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(run);
        finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		secondsLeft = 10;
		startTimer();
	}
	
}
