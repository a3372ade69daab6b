package com.alsaza.leaveurphone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.alsaza.leaveurphone.bean.TaskItem;
import com.alsaza.leaveurphone.db.TaskItemDb;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Runs the app under Robolectric: a fresh database and fresh statics for each test, and the main
 * looper driven by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetApp() {
		// Closing and freeing the singleton makes the next getInstance open the database anew.
		TaskItemDb.getInstance(RuntimeEnvironment.getApplication()).close();
		TaskItemDb.freeInstance();
		// Values no mode takes, so a test can tell whether the countdown stored the phone's modes.
		CountDownActivity.ringerMode = -101;
		CountDownActivity.audioMode = -102;
		MainActivity.selectedItem = null;
		MainActivity.lockType = 0;
		MainActivity.SgTelBook = false;
		PickupService.isLocked = false;
	}

	/** Waits until an app worker thread posts to the main looper, then runs what is due there. */
	static void awaitWorker() throws InterruptedException {
		// At most 300 × 10 ms, about 3 s; stops once anything is queued on the main looper.
		for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		// Zero runs only what is due now, without moving the clock.
		idleFor(0);
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static TaskItem addTask(long buildTime, String reason, int hour, int minute, int second) {
		TaskItem item = new TaskItem();
		item.buildTime = buildTime;
		item.reason = reason;
		item.hour = hour;
		item.minute = minute;
		item.second = second;
		TaskItemDb.getInstance(RuntimeEnvironment.getApplication()).insertTask(item);
		return item;
	}

	/**
	 * The three tasks the first launch seeds, 聚会 the newest, then MainActivity with its list loaded
	 * and its start-up thread through (it starts PhoneService last but one).
	 */
	static MainActivity mainWithSeededTasks() throws InterruptedException {
		addTask(1000, "开会", 0, 2, 0);
		addTask(1001, "休息", 0, 1, 0);
		addTask(1002, "聚会", 0, 0, 30);
		// setup takes the activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitWorker();
		// Up to about 3 s for the start-up thread to start PhoneService.
		for (int i = 0; i < 300 && shadowOf(main).peekNextStartedService() == null; i++) {
			Thread.sleep(10);
		}
		return main;
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.listView1);
	}

	static void tapRow(MainActivity main, int row) {
		ListView list = list(main);
		list.performItemClick(list.getChildAt(row), row, 0);
		idleFor(0);
	}
}
