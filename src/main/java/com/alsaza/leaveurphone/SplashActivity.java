/*
 * Shows the splash layout and seeds three sample tasks into the task database the first time the
 * app runs. It then waits two seconds on a background thread, opens MainActivity and finishes
 * itself. The first-run state is a boolean "isFirstRun" in the private "share" preferences file,
 * and it is cleared only after the seeding has run, so later launches skip it. SetPreData runs
 * synchronously in onCreate, so the seeding finishes before the delay thread starts.
 */
package com.alsaza.leaveurphone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.alsaza.leaveurphone.bean.TaskItem;
import com.alsaza.leaveurphone.db.TaskItemDb;
import com.alsaza.leaveurphone.utils.MyLog;

public class SplashActivity extends Activity {

	/**
	 * One TaskItem is reused for all three seed rows; insertTask copies its fields into
	 * ContentValues when called, so changing it after each insert leaves stored rows intact.
	 */
	TaskItem resultItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.splash, null);
		setContentView(view);

		// 做首次运行APP的判断
		SetPreData();

		try {
			getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS); // 获取当前版本

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The two-second delay runs off the main thread so the splash layout can be drawn while it
		// waits.
		new Thread() {
			@Override
			public void run() {
				try {
					// An interrupt only cuts the wait short; navigation still follows.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 跳转到主界面
				gotoMainPage();
			}
		}.start();

	}

	/**
	 * 预先装载数据（第一次运行）
	 * */
	private void PreLoadData() {

		// Seeds three countdowns: 0:02:00, 0:01:00 and 0:00:30, each with its own reason label.
		resultItem = new TaskItem();
		resultItem.buildTime = System.currentTimeMillis();
		resultItem.hour = 0;
		resultItem.minute = 2;
		resultItem.second = 0;
		resultItem.reason = "开会";

		TaskItemDb.getInstance(this).insertTask(resultItem);

		// buildTime is the key and the three inserts often fall in the same millisecond, so each
		// task takes the next one; otherwise insertTask would replace the earlier row.
		resultItem.buildTime++;
		resultItem.hour = 0;
		resultItem.minute = 1;
		resultItem.second = 0;
		resultItem.reason = "休息";

		TaskItemDb.getInstance(this).insertTask(resultItem);

		resultItem.buildTime++;
		resultItem.hour = 0;
		resultItem.minute = 0;
		resultItem.second = 30;
		resultItem.reason = "聚会";

		TaskItemDb.getInstance(this).insertTask(resultItem);

	}

	/**
	 * 设置预先装载数据
	 * */
	private void SetPreData() {
		// A missing key reads as true, so a fresh install counts as a first run.
		SharedPreferences sp = getSharedPreferences("share",
				MODE_PRIVATE);
		// 首次启动判定
		boolean isFirstRun = sp.getBoolean("isFirstRun", true);
		// 编辑器
		SharedPreferences.Editor edit = sp.edit();
		if (isFirstRun) {
			PreLoadData();
			MyLog.i("第一次运行");
			// The flag is written only after PreLoadData returns, so an exception during seeding
			// leaves it true and the next launch tries again.
			edit.putBoolean("isFirstRun", false);
			edit.commit();

		} else {
			MyLog.i("不是第一次运行");
		}
	}

	/**
	 * 跳转到主界面
	 */
	private void gotoMainPage() {

		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back in MainActivity does
		// not return here.
		finish();

	}

}
