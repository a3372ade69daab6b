package com.alsaza.leaveurphone.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

	/**
	 * Converts dp to whole pixels, rounded to the nearest one.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding a half before the cast rounds: 3 dp at density 1.5 is 4.5, which gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Hides the soft keyboard of the window that holds the view.
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
