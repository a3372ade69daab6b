package com.alsaza.leaveurphone.db;

import static org.junit.Assert.*;

import com.alsaza.leaveurphone.bean.TaskItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskItemDbTest {

	@Test
	public void insertReplacesTheSameBuildTimeAndDeleteRemovesIt() {
		TaskItemDb.freeInstance();
		TaskItemDb db = TaskItemDb.getInstance(RuntimeEnvironment.getApplication());
		TaskItem item = new TaskItem();
		item.buildTime = 42;
		item.reason = "开会";
		assertTrue(db.insertTask(item));
		item.reason = "休息";
		item.minute = 5;
		assertTrue(db.insertTask(item));

		assertEquals(1, db.getTaskList().size());
		TaskItem stored = db.qureyTaskByKey("42");
		assertEquals("休息", stored.reason);
		assertEquals(5, stored.minute);
		assertNull(db.qureyTaskByKey("43"));

		db.deleteTask(42);
		assertNull(db.qureyTaskByKey("42"));
		assertTrue(db.getTaskList().isEmpty());
	}
}
