/*
 * Runs in the background and, for as long as it exists, forwards each incoming ringing call as a
 * broadcast that carries the caller's number. It starts listening for call-state changes in
 * onCreate and stops in onDestroy, and it cannot be bound.
 */
package com.alsaza.leaveurphone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alsaza.leaveurphone.utils.MyLog;

public class PhoneService extends Service {
	/**
	 * Keeping one instance lets onDestroy unregister the same listener object that onCreate
	 * registered.
	 */
	private final PhoneListener phoneListener = new PhoneListener();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager telephonyManager = ((TelephonyManager) this	.getSystemService(Context.TELEPHONY_SERVICE));
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	/**
	 * Only the ringing state does any work; the idle state is logged and off-hook is ignored.
	 */
	private final class PhoneListener extends PhoneStateListener{  
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
            try{  
                switch(state){  
                case TelephonyManager.CALL_STATE_IDLE:  
                    MyLog.i( "phone idle!!");  
                    break;  
                case TelephonyManager.CALL_STATE_OFFHOOK:  
                    break;  
                case TelephonyManager.CALL_STATE_RINGING:  
                	Intent intent = new Intent();
                	// The extra key incomingNumber is the one MainActivity's receiver reads.
                	intent.putExtra("incomingNumber", incomingNumber);
                	intent.setAction(PickupService.RECEIVER_PHONE_CALL);
                	// setPackage limits delivery of the broadcast to receivers inside this app.
                	intent.setPackage(PhoneService.this.getPackageName());
                	PhoneService.this.sendBroadcast(intent);
                    MyLog.i( "phone coming!");  
                    break;  
                }  
            }catch(Exception e){  
                e.printStackTrace();  
            }  
		}
	}
}
