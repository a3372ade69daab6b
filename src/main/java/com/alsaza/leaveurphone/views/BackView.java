/*
 * A form view for adding a countdown task. The user picks hours 0–5, minutes 0–59, seconds 0–59
 * and a reason through radio buttons. On Honeycomb and later the NumberPicker widgets push values
 * into the hour, minute and second fields through change listeners. On older versions WheelView
 * widgets are read directly at save time. The add button writes a new TaskItem to TaskItemDb on a
 * worker thread, then posts message 0 to mHandler, which broadcasts
 * MainActivity.RECEIVER_DATA_CHANGE and shows a toast. The back button only calls the
 * FinishSettingListener.
 */
package com.alsaza.leaveurphone.views;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alsaza.leaveurphone.MainActivity;
import com.alsaza.leaveurphone.R;
import com.alsaza.leaveurphone.bean.TaskItem;
import com.alsaza.leaveurphone.db.TaskItemDb;
import com.alsaza.leaveurphone.wheelview.NumericWheelAdapter;
import com.alsaza.leaveurphone.wheelview.WheelView;

public class BackView extends LinearLayout {

	private Context mContext;
	private Button addItemBtn;
	private Button goBackBtn;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private NumberPicker secondPicker;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private WheelView wv_second;

	RadioButton radio1;
	RadioButton radio2;
	RadioButton radio3;
	RadioGroup radiogroup;
	/**
	 * This reason is saved if the radio selection never changes; it is the same label that radio1
	 * maps to.
	 */
	private String reason = "聚会";

	/**
	 * Set only by the NumberPicker listeners, so a picker left untouched at its minimum saves 0.
	 */
	private int hour;
	private int minute;
	private int second;

	/**
	 * Must be set through SetFinishSettingListener before the back button is tapped, because the
	 * click handler calls it without a check.
	 */
	private FinishSettingListener finishSettingListener;

	public BackView(Context context, AttributeSet attrs) {

		super(context, attrs);

		mContext = context;
		init(context);
		initListener();
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel; for example, 18dp at density 2.0 gives
	 * 36.5, which becomes 36, and at density 1.5 it gives 27.5, which becomes 27.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);

	}

	private void init(Context context) {
		// The layout is inflated without a parent and then added at the end of init with
		// match_parent params, so it fills this LinearLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.back_view,
				null, false);
		addItemBtn = (Button) view.findViewById(R.id.additem);
		goBackBtn = (Button) view.findViewById(R.id.goback);

		radiogroup = (RadioGroup) view.findViewById(R.id.reasons);
		radio1 = (RadioButton) view.findViewById(R.id.radioButton1);
		radio2 = (RadioButton) view.findViewById(R.id.radioButton2);
		radio3 = (RadioButton) view.findViewById(R.id.radioButton3);

		// Only one widget set is initialised for each API level; the other set's fields stay null,
		// and every later use is guarded by the same version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			hourPicker = (NumberPicker) view.findViewById(R.id.hourPicker);
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(5);

			minutePicker = (NumberPicker) view.findViewById(R.id.minutePicker);
			minutePicker.setMinValue(0);
			minutePicker.setMaxValue(59);

			secondPicker = (NumberPicker) view
					.findViewById(R.id.secondPicker);
			secondPicker.setMinValue(0);
			secondPicker.setMaxValue(59);

		} else {
			wv_hours = (WheelView) view.findViewById(R.id.hour_wheel);
			// The ranges start at 0, so a wheel's current item index equals its value, which is
			// what saveData relies on: index 3 means 3 hours.
			wv_hours.setAdapter(new NumericWheelAdapter(0, 5));
			wv_hours.setCyclic(true);
			wv_hours.setCurrentItem(0);
			wv_hours.setLabel("时");

			wv_mins = (WheelView) view.findViewById(R.id.mins_wheel);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setCurrentItem(0);
			wv_mins.setLabel("分");

			wv_second = (WheelView) view.findViewById(R.id.second_wheel);
			wv_second.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_second.setCyclic(true);
			wv_second.setCurrentItem(0);
			wv_second.setLabel("秒");

			int textSize = 18;
			textSize = dip2px(mContext, textSize);
			// TEXT_SIZE is assigned in pixels, which is why the 18dp size is converted first.
			wv_hours.TEXT_SIZE = textSize;
			wv_mins.TEXT_SIZE = textSize;
			wv_second.TEXT_SIZE = textSize;
		}

		LinearLayout numberPickerLayout = (LinearLayout) view
				.findViewById(R.id.numpickview);
		LinearLayout wheelLayout = (LinearLayout) view.findViewById(R.id.wheelview);
		// Shows the container that matches the initialised widgets and removes the other from
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			numberPickerLayout.setVisibility(View.VISIBLE);
			wheelLayout.setVisibility(View.GONE);
		} else {
			numberPickerLayout.setVisibility(View.GONE);
			wheelLayout.setVisibility(View.VISIBLE);
		}

		this.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void initListener() {

		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Maps each radio button to its reason label; a checked id matching none of them
				// leaves reason unchanged.
				if (checkedId == radio1.getId()) {
					reason = "聚会";
				} else if (checkedId == radio2.getId()) {
					reason = "开会";
				} else if (checkedId == radio3.getId()) {
					reason = "休息";
				}

			}
		});

		addItemBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();

			}
		});

		goBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSettingListener.onFinishSetting();
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// These listeners are attached only when the pickers exist, and they keep the fields
			// in step with each picker change.
			hourPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							hour = newVal;
						}
					});
			minutePicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							minute = newVal;
						}
					});
			secondPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							second = newVal;
						}
					});
		}

	}

	private void saveData() {
		// The database write runs on a new thread to keep it off the UI thread; the result returns
		// to the UI through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isError = false;
				TaskItem resultItem = new TaskItem();
				try {
					// The save time in milliseconds becomes the key; two saves in the same
					// millisecond would share a key, and the second would replace the first.
					resultItem.buildTime = System.currentTimeMillis();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						resultItem.hour = hour;
						resultItem.minute = minute;
						resultItem.second = second;
						resultItem.reason = reason;
					} else {
						resultItem.hour = wv_hours.getCurrentItem();
						resultItem.minute = wv_mins.getCurrentItem();
						resultItem.second = wv_second.getCurrentItem();
						resultItem.reason = reason;
					}
				} catch (NumberFormatException e) {
					isError = true;
					e.printStackTrace();
				}

				if (!isError) {
					TaskItemDb.getInstance(mContext).insertTask(resultItem);
					// Message 0 is sent after insertTask returns, whatever its boolean result.
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * A Handler built without a Looper argument binds to the thread that constructs the view, so
	 * handleMessage runs there and can show a Toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The broadcast lets any receiver registered for RECEIVER_DATA_CHANGE reload the
				// task list.
				mContext.sendBroadcast(new Intent(MainActivity.RECEIVER_DATA_CHANGE));
				Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void SetFinishSettingListener(
			FinishSettingListener finishSettingListener) {
		this.finishSettingListener = finishSettingListener;
	}

	/**
	 * Callback fired when the user taps the back button, so the host can close or hide this view.
	 */
	public interface FinishSettingListener {
		public void onFinishSetting();
	}
}
