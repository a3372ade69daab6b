/*
 * Follows a task from the list to the lock screen and back. It deletes tasks from the list and
 * runs the ten-second CountDownActivity, which starts PickupService and silences the ringer. It
 * checks the lock view PickupService puts on the window, its countdown and the restore of ringer
 * and main screen. It also checks that a ringing call, seen by PhoneService, ends the lock early.
 * Looper time is advanced with idleFor and seconds, but the lock's countdown also needs real
 * sleeps. lock chains these steps so a test can start from a running PickupService, and
 * windowViews finds lock views by their mymain child.
 */
package com.alsaza.leaveurphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alsaza.leaveurphone.bean.TaskItem;
import com.alsaza.leaveurphone.db.TaskItemDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class LockFlowTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The ringer is set to normal before each lock so that both the switch to silent and the
	 * restore can be seen.
	 */
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Test
	public void deleteKeepsTheSelectedTaskSelected() throws Exception {
		MainActivity main = mainWithSeededTasks();
		// Selects 开会, the oldest task in row 2, and then deletes 聚会 in row 0.
		tapRow(main, 2);
		longPress(main, 0);
		assertEquals("确定删除这个任务么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Holding the database back makes SetData's reload come after the dialog's own work, as
		// it often does on a phone.
		synchronized (TaskItemDb.getInstance(main)) {
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		awaitWorker();

		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, TaskItemDb.getInstance(main).getTaskList().size());
		assertEquals(2, list(main).getChildCount());
		// With 聚会 gone, 开会 moves from index 2 to index 1, and selectedItemNumber follows it.
		assertEquals(1, main.selectedItemNumber);
		assertEquals("开会", MainActivity.selectedItem.reason);
		assertEquals("开会", ((TextView) main.findViewById(R.id.bottomreason)).getText().toString());
		assertEquals(0, MainActivity.lockType);

		longPress(main, 0);
		// The negative button only shows a toast and deletes nothing.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
		assertEquals(2, TaskItemDb.getInstance(main).getTaskList().size());
	}

	@Test
	public void deleteWithoutSelectionAndOfTheLastSelectedTask() throws Exception {
		MainActivity main = mainWithSeededTasks();
		// With nothing selected, two deletes of row 0 remove 聚会 and then 休息, leaving 开会 alone.
		for (int left = 2; left >= 1; left--) {
			longPress(main, 0);
			answer(AlertDialog.BUTTON_POSITIVE);
			awaitWorker();
			assertEquals(left, list(main).getChildCount());
		}
		assertEquals("开会", ((TextView) list(main).getChildAt(0).findViewById(R.id.matter)).getText().toString());

		// Deleting the selected task when it is the last one clears the selection: selectedItem
		// becomes null, the index -1 and the bottom time zero.
		tapRow(main, 0);
		longPress(main, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		awaitWorker();
		assertTrue(TaskItemDb.getInstance(main).getTaskList().isEmpty());
		assertEquals(0, list(main).getChildCount());
		assertNull(MainActivity.selectedItem);
		assertEquals(-1, main.selectedItemNumber);
		assertEquals("0小时0分0秒", ((TextView) main.findViewById(R.id.bottomtime)).getText().toString());
	}

	@Test
	public void countdownLocksAfterItsLastTick() throws Exception {
		MainActivity main = mainWithSeededTasks();
		// Without a selected task the lock button only shows a toast and starts nothing.
		main.findViewById(R.id.lock_bg).performClick();
		assertEquals("请先选择任务", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		tapRow(main, 0);
		// Drops PhoneService's start from setup, so the next started service can only be the
		// countdown's.
		shadowOf(app).clearStartedServices();
		main.findViewById(R.id.lock_bg).performClick();
		Intent countDown = shadowOf(main).getNextStartedActivity();
		assertEquals(CountDownActivity.class.getName(), countDown.getComponent().getClassName());

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		CountDownActivity activity = Robolectric.buildActivity(CountDownActivity.class, countDown).setup().get();
		TextView left = (TextView) activity.findViewById(R.id.lefttime);
		// The label counts 10 down to 0, one step per second of looper time, and no service starts
		// until 0 has been shown.
		for (int i = 10; i >= 0; i--) {
			assertEquals(i + "秒钟后", left.getText().toString());
			assertNull(shadowOf(app).peekNextStartedService());
			idleFor(1000);
		}
		// After the eleventh second PickupService is started and the phone is silenced. The
		// previous modes are kept in CountDownActivity's statics, which resetApp sets to -101 and
		// -102 so the values checked here must come from this run.
		assertEquals(PickupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(PickupService.isLocked);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, CountDownActivity.ringerMode);
		assertEquals(AudioManager.MODE_NORMAL, CountDownActivity.audioMode);
		// The activity finishes half a second after locking.
		idleFor(500);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelOrLeavingTheCountdownLocksNothing() {
		// Built without a task intent. Its cancel button goes back to MainActivity.
		CountDownActivity cancelled = Robolectric.buildActivity(CountDownActivity.class).setup().get();
		cancelled.findViewById(R.id.cancel).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());

		ActivityController<CountDownActivity> left = Robolectric.buildActivity(CountDownActivity.class).setup();
		// Pausing the countdown, as leaving it does, finishes it.
		left.pause();
		assertTrue(left.get().isFinishing());

		// Twelve seconds run past the point where a countdown would lock, and still no service
		// starts.
		seconds(12);
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(PickupService.isLocked);
	}

	@Test
	public void lockScreenCountsDownThenRestoresThePhone() throws Exception {
		// A 2-second task with lockType 1, which gives the party_bg background.
		ServiceController<PickupService> controller = lock(addTask(1000, "聚会", 0, 0, 2), 1);
		PickupService service = controller.get();
		List<View> views = windowViews();
		assertEquals(1, views.size());
		View lock = views.get(0);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) lock.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
		assertEquals(R.drawable.party_bg, shadowOf(lock.findViewById(R.id.mymain).getBackground()).getCreatedFromResId());
		// Without the 24-hour setting the clock reads h:mm and the am/pm view shows.
		assertTrue(text(lock, R.id.mytime).matches("\\d{1,2}:\\d\\d"));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.am_pm).getVisibility());
		assertEquals(android.text.format.DateFormat.format(service.getString(R.string.month_day_year), new java.util.Date()).toString(),
				text(lock, R.id.mydate));

		StringBuilder shown = new StringBuilder(text(lock, R.id.show_time_tv));
		// The lock counts in real time, so each round sleeps a real second and then advances the
		// looper a second. It stops early once the lock view leaves the window, with at most 8
		// rounds.
		for (int i = 0; i < 8 && !windowViews().isEmpty(); i++) {
			Thread.sleep(1000);
			idleFor(1000);
			shown.append('|').append(text(lock, R.id.show_time_tv));
		}
		// The first two readings are 剩余00:00:02 and 剩余00:00:01. The expected text carries their
		// spaces, and the joining bar comes between them.
		assertTrue(shown.toString(), shown.toString().startsWith(" 剩余00:00:02 | 剩余00:00:01 "));
		assertTrue(windowViews().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(PickupService.isLocked);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// The service starts MainActivity with FLAG_ACTIVITY_NEW_TASK, which Android requires when
		// starting an activity from outside an activity.
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		controller.destroy();
		// Destroying the service unregisters its time-tick receiver.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
	}

	@Test
	public void lockBackgroundFollowsLockTypeAndClockFollowsTheSetting() {
		int[] backgrounds = { R.drawable.climbing, R.drawable.party_bg, R.drawable.belief };
		for (int type = 0; type < 3; type++) {
			// lockType 0, 1 and 2 give the climbing, party_bg and belief backgrounds. Each
			// lockView call adds another view, so the last one is read.
			MainActivity.lockType = type;
			View main = lockView();
			assertEquals(backgrounds[type], shadowOf(main.findViewById(R.id.mymain).getBackground()).getCreatedFromResId());
		}
		// Switching the system to 24-hour time gives a kk:mm clock and hides am/pm.
		android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
		View lock = lockView();
		assertEquals(new java.text.SimpleDateFormat("kk:mm").format(new java.util.Date()), text(lock, R.id.mytime));
		assertEquals(View.GONE, lock.findViewById(R.id.am_pm).getVisibility());
	}

	@Test
	public void aRingingCallEndsTheLock() throws Exception {
		// PhoneService is created before the lock so that it already watches the call state when
		// the phone rings.
		ServiceController<PhoneService> phone = Robolectric.buildService(PhoneService.class).create();
		PickupService service = lock(addTask(1000, "开会", 1, 0, 0), 0).get();
		assertEquals(1, windowViews().size());

		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing call makes PhoneService broadcast RECEIVER_PHONE_CALL with the number.
		// PickupService then removes the lock, restores the ringer and stops itself without
		// opening MainActivity.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		idleFor(0);

		Intent call = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(PickupService.RECEIVER_PHONE_CALL, call.getAction());
		assertEquals("10086", call.getStringExtra("incomingNumber"));
		assertTrue(windowViews().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(PickupService.isLocked);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertNull(shadowOf(app).getNextStartedActivity());

		phone.destroy();
		// Once PhoneService is destroyed, a new ring adds no broadcast.
		int sent = shadowOf(app).getBroadcastIntents().size();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
	}

	/** Selects the task, lets the countdown run out, and starts the PickupService it asks for. */
	private ServiceController<PickupService> lock(TaskItem task, int lockType) {
		MainActivity.selectedItem = task;
		MainActivity.lockType = lockType;
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Robolectric.buildActivity(CountDownActivity.class).setup();
		// Eleven seconds take the countdown past 0, when it asks for PickupService. That intent
		// then creates and starts the service.
		seconds(11);
		Intent start = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(PickupService.class, start).create().startCommand(0, 1);
	}

	/** Lets the looper's clock run second by second, as the app's one-second ticks need. */
	private static void seconds(int count) {
		for (int i = 0; i < count; i++) {
			idleFor(1000);
		}
	}

	/** The lock views on the window, leaving out the activities' own windows. */
	private List<View> windowViews() {
		// Robolectric's window manager shadow lists every added view, and only lock views hold a
		// mymain child.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = new ArrayList<View>();
		for (View view : wm.getViews()) {
			if (view.findViewById(R.id.mymain) != null) {
				views.add(view);
			}
		}
		return views;
	}

	/** Starts a lock for the current lockType and returns the view it puts on the window. */
	private View lockView() {
		// Started without an intent, so the background comes from MainActivity.lockType alone.
		Robolectric.buildService(PickupService.class).create().startCommand(0, 1);
		List<View> views = windowViews();
		return views.get(views.size() - 1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps a button of the delete dialog; the dialog runs its listener through the looper. */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idleFor(0);
	}

	private static void longPress(MainActivity main, int row) {
		// Calls the list's long-click listener directly with the row's view and position.
		list(main).getOnItemLongClickListener().onItemLongClick(list(main), list(main).getChildAt(row), row, 0);
	}
}
