/*
 * Covers the app's first screens. SplashActivity seeds three tasks once and hands over to
 * MainActivity after a delay. MainActivity lists the tasks newest first and marks a tapped row as
 * selected. It also shows that task in the bottom bar, starts PhoneService and finds an installed
 * number-book app. The app does work off the main thread in real time, so the tests poll with
 * Thread.sleep rather than only advancing the looper clock.
 */
package com.alsaza.leaveurphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.leaveurphone.bean.TaskItem;
import com.alsaza.leaveurphone.db.TaskItemDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LaunchTest extends AppTestCase {

	@Test
	public void firstLaunchSeedsThreeTasksOnceAndHandsOverToMain() throws Exception {
		Activity splash = launch();
		List<String> seeded = new ArrayList<String>();
		for (TaskItem t : TaskItemDb.getInstance(splash).getTaskList().values()) {
			seeded.add(t.reason + " " + t.hour + ":" + t.minute + ":" + t.second);
		}
		assertEquals(3, seeded.size());
		assertTrue(seeded.containsAll(java.util.Arrays.asList("开会 0:2:0", "休息 0:1:0", "聚会 0:0:30")));
		// Right after setup nothing has been started yet.
		assertNull("hands over after about 2 s, not at once", shadowOf(splash).peekNextStartedActivity());

		// awaitHandOver polls up to 60 times at 100 ms, so the hand-over gets about 6 s.
		Intent next = awaitHandOver(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second launch on the same database seeds nothing more, so the count stays at three.
		awaitHandOver(launch());
		assertEquals(3, TaskItemDb.getInstance(splash).getTaskList().size());
	}

	@Test
	public void mainListsTasksNewestFirstAndATapSelectsOne() throws Exception {
		// Installs a package labelled 搜狗号码通 so that MainActivity finds it and sets SgTelBook.
		PackageInfo telBook = new PackageInfo();
		telBook.packageName = "example.telbook";
		telBook.applicationInfo = new ApplicationInfo();
		telBook.applicationInfo.packageName = telBook.packageName;
		telBook.applicationInfo.nonLocalizedLabel = "搜狗号码通";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telBook);
		MainActivity main = mainWithSeededTasks();
		assertEquals("放下手机", ((TextView) main.findViewById(R.id.title_text_view)).getText().toString());
		ImageView more = (ImageView) ((ViewGroup) main.findViewById(R.id.menu_view)).getChildAt(0);
		assertEquals(R.drawable.menu_more, shadowOf(more.getDrawable()).getCreatedFromResId());

		ListView list = list(main);
		assertEquals(3, list.getChildCount());
		// A row's date comes from the task's build time. 1000, 1001 and 1002 ms fall on the same
		// day in any time zone, so one formatted date serves all three rows.
		String built = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(1000));
		assertRow(list.getChildAt(0), "聚会", "定时0小时0分30秒", built, R.drawable.party);
		assertRow(list.getChildAt(1), "休息", "定时0小时1分0秒", built, R.drawable.rest);
		assertRow(list.getChildAt(2), "开会", "定时0小时2分0秒", built, R.drawable.component);

		String[] reasons = { "聚会", "休息", "开会" };
		// Rows run 聚会, 休息, 开会, and tapping each sets lockType to 1, 2 and 0 in that order.
		int[] lockTypes = { 1, 2, 0 };
		for (int row = 0; row < 3; row++) {
			tapRow(main, row);
			assertEquals(reasons[row], MainActivity.selectedItem.reason);
			assertEquals(reasons[row], ((TextView) main.findViewById(R.id.bottomreason)).getText().toString());
			assertEquals(lockTypes[row], MainActivity.lockType);
		}
		// The last tap in the loop was on 开会, so the bottom bar shows its 0:2:0.
		assertEquals("0小时2分0秒", ((TextView) main.findViewById(R.id.bottomtime)).getText().toString());
		View selected = list.getChildAt(2);
		// The selected row gets the deep list colour and a checked box, while the others stay
		// transparent.
		assertEquals(main.getResources().getColor(R.color.list_item_deep), ((ColorDrawable) selected.getBackground()).getColor());
		assertEquals(R.drawable.checkbox_on, shadowOf(selected.findViewById(R.id.isSelected).getBackground()).getCreatedFromResId());
		assertEquals(android.graphics.Color.TRANSPARENT, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

		// PhoneService is the service MainActivity started during setup.
		assertEquals(PhoneService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// SgTelBook is set off the main thread, so this waits up to 300 × 10 ms for it.
		for (int i = 0; i < 300 && !MainActivity.SgTelBook; i++) {
			Thread.sleep(10);
		}
		assertNotNull(main.mBuilder);
		assertTrue(MainActivity.SgTelBook);

		// A tap while the list reloads reads the rows that are shown.
		synchronized (TaskItemDb.getInstance(main)) {
			// While this thread holds the database's monitor, the reload the broadcast starts is
			// held back, so the tap lands before the rows are replaced.
			main.sendBroadcast(new Intent(MainActivity.RECEIVER_DATA_CHANGE));
			idleFor(0);
			Thread.sleep(300);
			tapRow(main, 0);
		}
		// Once the monitor is released the reload finishes. The selection survives it and three
		// rows remain.
		awaitWorker();
		assertEquals("聚会", MainActivity.selectedItem.reason);
		assertEquals(3, list.getChildCount());
	}

	/**
	 * A fresh SplashActivity on the shared database, which seeds it only if it is empty.
	 */
	private static Activity launch() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private static Intent awaitHandOver(Activity splash) throws InterruptedException {
		for (int i = 0; i < 60 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
		}
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Checks a row's three texts and the drawable resource its icon background was made from.
	 */
	private static void assertRow(View row, String reason, String time, String date, int icon) {
		assertEquals(reason, ((TextView) row.findViewById(R.id.matter)).getText().toString());
		assertEquals(time, ((TextView) row.findViewById(R.id.timeInfo)).getText().toString());
		assertEquals(date, ((TextView) row.findViewById(R.id.date)).getText().toString());
		assertEquals(icon, shadowOf(row.findViewById(R.id.matterImg).getBackground()).getCreatedFromResId());
	}
}
