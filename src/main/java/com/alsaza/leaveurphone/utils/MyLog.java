package com.alsaza.leaveurphone.utils;

import android.util.Log;

/**
 * The app's log: verbose and info lines go to android.util.Log, under the app's tag unless one is given.
 */
public class MyLog {

	private static final String TAG = "LeaveUrPhone";

	/**
	 * Logs under the caller's tag instead of the app's own.
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
