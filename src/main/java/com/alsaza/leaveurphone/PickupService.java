/*
 * Shows a full-screen overlay window with the current time, the date and a countdown of the
 * remaining lock time, then tears it down when the countdown ends or a phone-call broadcast
 * arrives. onCreate inflates the views, picks the clock format and registers the receivers;
 * onStartCommand adds the overlay, reads the lock length from the selected task in TaskItemDb and
 * starts a one-second tick. The tick, the receivers and the stop path all run through mHandler,
 * whose STOPSERVICE message removes the overlay, stops the service and restores the ringer and
 * audio modes saved by CountDownActivity. It shares static state with MainActivity (lockType,
 * selectedItem) and CountDownActivity.
 */
package com.alsaza.leaveurphone;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsaza.leaveurphone.bean.TaskItem;
import com.alsaza.leaveurphone.db.TaskItemDb;
import com.alsaza.leaveurphone.utils.MyLog;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PickupService extends Service {
	
	public WindowManager mWm;
	public  WindowManager.LayoutParams mLp = new WindowManager.LayoutParams();
	
	private LinearLayout mFl;
	private TextView timeLeft;
	private TextView mDateView;	
	private LinearLayout lockScreen;
	public BroadcastReceiver mIntentReceiver;	
	/**
	 * Static so other classes can see the lock state; the phone-call receiver only ends the lock
	 * while this is true.
	 */
	public static boolean isLocked = false;
	
	/*phone call receiver*/
	BroadcastReceiver phoneCallReceiver = new PhoneCallReceiver();
	/**
	 * Custom action that phoneCallReceiver is registered for.
	 */
	public static final String RECEIVER_PHONE_CALL="com.listviewtest.phonecall";
	//使用分割的三个变量
	private int selectedHour = 0;
	private int selectedMinute = 0;
	private int selectedSecond = 0;
	/**
	 * Lock length in milliseconds, built from the selected task; stays 0 when no task is selected,
	 * so the countdown ends on the first tick.
	 */
	private long lockTime = 0;
	
	
	/**
	 * audio manager
	 */
	private AudioManager audio;
	
	/**
	 * StatusViewManager instance
	 */
	public static StatusViewManager mStatusViewManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters: InitViews creates mAmPm and mCalendar, setDateFormat sets mFormat, and
		// registerComponent calls updateTime, which needs all three.
		InitViews();
		setDateFormat();
	    registerComponent();
	    refreshDate();
	}
	
	
	private void setDateFormat() {
		// The AM/PM label is shown only for the 12-hour format.
		mFormat = DateFormat.is24HourFormat(getApplicationContext()) ? M24 : M12;
		mAmPm.setShowAmPm(mFormat.equals(M12));
	}
	
	private void refreshDate() {	
		if (mDateView != null)
			mDateView.setText(DateFormat.format(mDateFormat, new Date()));
	}

	private void updateTime() {	
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		CharSequence newTime = DateFormat.format(mFormat, mCalendar);
		mTimeView.setText(newTime);
		mAmPm.setIsMorning(mCalendar.get(Calendar.AM_PM) == Calendar.AM);
	}

	//Register receivers
	public void registerComponent() {
        
		Log.d("MainActivity", "registerComponent()");
	     // The time receiver is created and registered only once; ACTION_TIME_TICK arrives each
	     // minute, so the clock refreshes without the countdown tick.
	     if (mIntentReceiver == null) {
	            mIntentReceiver = new TimeChangedReceiver();
	            IntentFilter filter = new IntentFilter();
	            filter.addAction(Intent.ACTION_TIME_TICK);
	            filter.addAction(Intent.ACTION_TIME_CHANGED);
	            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	            getApplicationContext().registerReceiver(mIntentReceiver, filter);	 
	     }
	       /**
	        * Register phone call receiver 
	        */
        IntentFilter filter = new IntentFilter(RECEIVER_PHONE_CALL);
    	// Registered on the application context, as onDestroy unregisters it there.
    	this.getApplicationContext().registerReceiver( phoneCallReceiver, filter);
	        
	     updateTime();       
	 }
	 
	 /**
	  * Init view ,add views here
	  * 
	  */
	 public void InitViews() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mFl = (LinearLayout) layoutInflater.inflate(R.layout.lock_screen,null);	
		
		this.timeLeft = (TextView) mFl.findViewById(R.id.show_time_tv);
		mDateView = (TextView) mFl.findViewById(R.id.mydate);
		lockScreen = (LinearLayout) mFl.findViewById(R.id.mymain);
		// Background image chosen by MainActivity.lockType 0, 1 or 2; any other value keeps the
		// layout's own background.
		if(MainActivity.lockType == 0) {
			lockScreen.setBackgroundResource(R.drawable.climbing);
		}else if (1 == MainActivity.lockType) {
			lockScreen.setBackgroundResource(R.drawable.party_bg);
		}else if (2 == MainActivity.lockType) {
			lockScreen.setBackgroundResource(R.drawable.belief);
		}
		mDateFormat = getString(R.string.month_day_year);
		
		mTimeView = (TextView) mFl.findViewById(R.id.mytime);
		
		// Same API check as the static initializer, so the typeface is only applied when it was
		// loaded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	           mTimeView.setTypeface(sBackgroundFont);
	    }
		// Must come after mFl is inflated because AmPm looks up its view inside mFl; a null
		// typeface leaves the label's font unchanged.
		mAmPm = new AmPm(null);
		mCalendar = Calendar.getInstance();
		
		audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	 }

	 @Override
		public int onStartCommand(Intent intent, int flags, int startId) {
		   
			//Create the new view
			
			mWm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			// Fill the screen above other windows, which is what makes the overlay act as a lock.
			mLp.width =  WindowManager.LayoutParams.FILL_PARENT;
			mLp.height = WindowManager.LayoutParams.FILL_PARENT;
			mLp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mLp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;			
			mLp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			mWm.addView(mFl,mLp);	
			
			if(null != MainActivity.selectedItem){
				// Re-reads the task from the database by its buildTime key instead of using the
				// in-memory item's time fields.
				TaskItem selectedItem = TaskItemDb.getInstance(getApplicationContext()).queryTaskByKey(String.valueOf(MainActivity.selectedItem.buildTime));
				selectedHour = selectedItem.hour;
				selectedMinute = selectedItem.minute;
				selectedSecond = selectedItem.second;
				// Example: 1 h 2 min 3 s gives 3600000 + 120000 + 3000 = 3723000 ms.
				lockTime = selectedHour*60*60*1000 + selectedMinute*60*1000 + selectedSecond*1000;
			}
			
		    // The countdown is measured from this moment.
		    startTimer(System.currentTimeMillis());
            
		    return super.onStartCommand(intent, flags, startId);
		}
	 
	    private class TimeChangedReceiver extends BroadcastReceiver {
	        public void onReceive(Context context, Intent intent) {
	            // A timezone change rebuilds the calendar so it picks up the new default zone;
	            // other actions only refresh the text.
	            final boolean timezoneChanged =
	                intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED);
	            
	            // Posted to mHandler so the views are updated on the thread that owns them.
	            mHandler.post(new Runnable() {
	                public void run() {	        
	                    if (timezoneChanged) {
	                        mCalendar = Calendar.getInstance();
	                    }
	                    updateTime();
	                    refreshDate();
	                }
	            });
	        }
	    }
	    
	    /**
	     * Ends the lock when a phone call broadcast arrives while locked.
	     */
	    private class PhoneCallReceiver extends BroadcastReceiver {
	        public void onReceive(Context context, Intent intent) {
	            if (intent.getAction().equals(RECEIVER_PHONE_CALL) && isLocked) {
	            	isLocked = false;
	                // Stopping goes through the handler message so the overlay is removed on the
	                // main thread.
	                mHandler.sendEmptyMessage(STOPSERVICE);
	            } 
	        }
	    }
	 
	 	private void stopTimer(){
			 MyLog.i("TimerView stopTimer****");
			 // Removing the pending runnable ends the self-rescheduling loop in TimeRunnable.
			 mHandler.removeCallbacks(TimeRunnable);
		 }
	 	
	 	@Override
		public void onDestroy() {
	 		// Both receivers were registered on the application context.
	 		getApplicationContext().unregisterReceiver(mIntentReceiver);
	 		getApplicationContext().unregisterReceiver(phoneCallReceiver);
			super.onDestroy();
		}
	 	
	 	private void computeAndShowTime(){
	 		// Remaining = lockTime - (elapsed - 1000). With lockTime 60000 and 10 s elapsed: 60000
	 		// - 9000 = 51000 ms. On the first tick elapsed is about 0, so lockTime + 1000 is
	 		// shown.
	 		long stepTime = System.currentTimeMillis() - startTime -1000;
			stepTime = lockTime - stepTime;
			// Under 5 ms left counts as finished: stop the overlay, clear the lock flag and bring
			// MainActivity back, which needs FLAG_ACTIVITY_NEW_TASK when started from a service.
			if(stepTime < 5 ){
				mHandler.sendEmptyMessage(STOPSERVICE);
				isLocked = false;
				Intent mainActivity = new Intent(getApplicationContext(),MainActivity.class);
		    	mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(mainActivity);
			}else{
				long hoursLeft = stepTime/HOUR_UNIT;
				// More than 24 hours left stops the tick and leaves the text unchanged.
				if (hoursLeft > 24){
					startTime = 0;
					stopTimer();
				}
				else{
					SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
					// Remaining time is a duration, so format it without the local offset
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					String nextTime = formatter.format(new Date(stepTime));
					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append(" 剩余");
					if (hoursLeft<10)
						strBuffer.append(0);
					// The hour field of "hh:mm:ss" is dropped with substring(2) and replaced by
					// hoursLeft padded to two digits. So 80500 ms shows as " 剩余00:01:20 ".
					strBuffer.append(hoursLeft).append(nextTime.substring(2)).append(" ");
					timeLeft.setText(strBuffer.toString());
				}
			}
	 	}

	 	
		 /**
		  * Created with the thread that builds the service, so messages and TimeRunnable run
		  * there.
		  */
		 private Handler mHandler = new Handler()
		    {
		        public void handleMessage(Message msg) {
		        	switch(msg.what){
		        	case STOPSERVICE:
			        	stopTimer();
			        	try {
							// Wrapped because STOPSERVICE can arrive from both the countdown and
							// the phone-call receiver, and removing a view that is no longer
							// attached throws.
							mWm.removeView(mFl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						PickupService.this.stopSelf();
						// Restores the modes CountDownActivity stored in its static fields.
						audio.setRingerMode(CountDownActivity.ringerMode);
						audio.setMode(CountDownActivity.audioMode);
			        	break;
		        	}
		        }
		    };
		    
		    private Runnable TimeRunnable = new Runnable(){
		    	
		    	public void run(){
		    		computeAndShowTime();
		        	// Reschedules itself every FREQUENCY_TIME ms until stopTimer removes it; a
		        	// STOPSERVICE sent during computeAndShowTime is handled after this post, so
		        	// the removal catches it.
		        	mHandler.postDelayed(TimeRunnable, FREQUENCY_TIME);
		    	}
		    };
		    
		    private void startTimer(long startT){
		    	startTime = startT;
		    	// Clearing any queued run first keeps a second start from running two loops.
		    	mHandler.removeCallbacks(TimeRunnable);
		    	mHandler.post(TimeRunnable);
		    }



			 // Attributes	 
		    private static final long HOUR_UNIT =  60 * 60 * 1000;  
		    
		    /**
		     * Tick interval in milliseconds.
		     */
		    private static final int FREQUENCY_TIME = 1000;
		    private static final int STOPSERVICE = 1;
		    
		    private long startTime;
		    
		    /*Text views*/
		    private TextView mTimeView;	   
		    private AmPm mAmPm;
		    private Calendar mCalendar;
		    private String mFormat;
		    private String mDateFormat;
		    private static Typeface sForegroundFont;
		    private static Typeface sBackgroundFont;
		    
		    /*More Typeface constants*/
		    private static final String SYSTEM = "/system/fonts/";
		    private static final String SYSTEM_FONT_TIME_BACKGROUND = SYSTEM + "AndroidClock.ttf";
		    private static final String SYSTEM_FONT_TIME_FOREGROUND = SYSTEM + "AndroidClock_Highlight.ttf";

		    /*Time Format Constants*/ 
		    private static final String M12 = "h:mm";
		    private static final String M24 = "kk:mm";

		    /**
		     * Wraps the optional am_pm view; every method does nothing if the layout has no such
		     * view.
		     */
		    class AmPm {
		        private TextView mAmPmTextView;
		        private String mAmString, mPmString;

		        AmPm(Typeface tf) {
		        	mAmPmTextView = (TextView) mFl.findViewById(R.id.am_pm);
		            if (mAmPmTextView != null && tf != null) {
		                mAmPmTextView.setTypeface(tf);
		            }

		            // AM and PM strings come from the default locale.
		            String[] ampm = new DateFormatSymbols().getAmPmStrings();
		            mAmString = ampm[0];
		            mPmString = ampm[1];
		        }

		        void setShowAmPm(boolean show) {
		            if (mAmPmTextView != null) {
		                mAmPmTextView.setVisibility(show ? View.VISIBLE : View.GONE);
		            }
		        }

		        void setIsMorning(boolean isMorning) {
		            if (mAmPmTextView != null) {
		                mAmPmTextView.setText(isMorning ? mAmString : mPmString);
		            }
		        }
		    }
		    
		    static {
		        // Loaded once when the class loads, from the system font files, on API 15 and
		        // later; otherwise the fonts stay null and mTimeView keeps its default font.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		            sBackgroundFont = Typeface.createFromFile(SYSTEM_FONT_TIME_BACKGROUND);
		            sForegroundFont = Typeface.createFromFile(SYSTEM_FONT_TIME_FOREGROUND);
		        } else {
		            sBackgroundFont = null;
		            sForegroundFont = null;
		        }
		    }
		    
}
