/*
 * Drives the add-task form on MainActivity's back view. A click on the time setting flips the
 * screen from the task list to the form. The pickers and a radio button set a task, and the add
 * button stores it. The go-back control or the back key then flips back to the list. Each test
 * starts from the three seeded tasks of mainWithSeededTasks and gives each flip 1200 ms of looper
 * time. After each database step it waits for the worker with awaitWorker.
 */
package com.alsaza.leaveurphone;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alsaza.leaveurphone.bean.TaskItem;
import com.alsaza.leaveurphone.db.TaskItemDb;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AddTaskTest extends AppTestCase {

	@Test
	public void addingATaskFlipsToTheFormStoresItAndFlipsBack() throws Exception {
		MainActivity main = mainWithSeededTasks();
		main.findViewById(R.id.time_setting).performClick();
		// The flip settles only as the looper clock runs on, so visibilities are read after 1200
		// ms of it.
		idleFor(1200);
		assertShowing(main, R.id.back_view, R.id.front_view);

		tapUp(main, R.id.hourPicker, 1);
		tapUp(main, R.id.minutePicker, 2);
		tapUp(main, R.id.secondPicker, 3);
		main.findViewById(R.id.radioButton2).performClick();
		main.findViewById(R.id.additem).performClick();
		awaitWorker();
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		// A second wait lets whatever the worker posts after the toast run before the database and
		// list are read.
		awaitWorker();

		Map<Long, TaskItem> tasks = TaskItemDb.getInstance(main).getTaskList();
		assertEquals(4, tasks.size());
		// The added task is taken to be the one stored under the largest key.
		TaskItem added = tasks.get(java.util.Collections.max(tasks.keySet()));
		assertEquals("开会 1:2:3", added.reason + " " + added.hour + ":" + added.minute + ":" + added.second);

		main.findViewById(R.id.goback).performClick();
		idleFor(1200);
		assertShowing(main, R.id.front_view, R.id.back_view);
		View first = list(main).getChildAt(0);
		// Row 0 shows the newest task, so the new one comes first, its time written as hours,
		// minutes and seconds.
		assertEquals("定时1小时2分3秒", ((TextView) first.findViewById(R.id.timeInfo)).getText().toString());
	}

	@Test
	public void backKeyFlipsTheFormBackAndLeavesFromTheList() throws Exception {
		MainActivity main = mainWithSeededTasks();
		main.findViewById(R.id.time_setting).performClick();
		idleFor(1200);
		// The first back press only flips the form away and the activity stays. The second, from
		// the list, finishes it.
		main.onBackPressed();
		idleFor(1200);
		assertShowing(main, R.id.front_view, R.id.back_view);
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** Taps a picker's increment button, as a user sets a value. */
	private static void tapUp(MainActivity main, int picker, int times) {
		NumberPicker numberPicker = (NumberPicker) main.findViewById(picker);
		for (int i = 0; i < times; i++) {
			((ViewGroup) numberPicker).getChildAt(0).performClick();
		}
		// This holds only when the picker starts at 0, so that the number of taps equals the
		// value.
		assertEquals(times, numberPicker.getValue());
	}

	private static void assertShowing(MainActivity main, int shown, int hidden) {
		assertEquals(View.VISIBLE, main.findViewById(shown).getVisibility());
		assertEquals(View.GONE, main.findViewById(hidden).getVisibility());
	}
}
