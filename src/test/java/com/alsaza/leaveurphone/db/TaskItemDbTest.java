/*
 * Checks, under Robolectric, that the task store keeps one row per build time, that a lookup by an
 * absent key gives null, and that deleting a task log leaves the task itself in place on both a
 * freshly made database and one built by hand at version 2. Each test frees the singleton first so
 * that it opens the database anew rather than reusing an instance from an earlier test.
 */
package com.alsaza.leaveurphone.db;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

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
		// The second insert reuses build time 42 and still succeeds; the count of 1 below shows it
		// replaced the first row instead of adding one.
		assertTrue(db.insertTask(item));

		assertEquals(1, db.getTaskList().size());
		TaskItem stored = db.queryTaskByKey("42");
		assertEquals("休息", stored.reason);
		assertEquals(5, stored.minute);
		assertNull(db.queryTaskByKey("43"));

		db.deleteTask(42);
		assertNull(db.queryTaskByKey("42"));
		assertTrue(db.getTaskList().isEmpty());
	}

	@Test
	public void deleteTaskLogWorksOnNewAndUpgradedDatabases() {
		TaskItemDb.freeInstance();
		TaskItemDb.getInstance(RuntimeEnvironment.getApplication()).deleteTaskLog("42");

		// A database that version 2 made holds only the tasks table.
		TaskItemDb.getInstance(RuntimeEnvironment.getApplication()).close();
		// Freeing the singleton after closing makes the next getInstance open the file that is
		// rebuilt by hand below.
		TaskItemDb.freeInstance();
		java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("TaskItemDb.db");
		// Deleting the file first makes openOrCreateDatabase start from an empty database.
		file.delete();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE tasks(buildTime LONG, hour INTEGER, minute INTEGER, second INTEGER, reason TEXT);");
		old.execSQL("INSERT INTO tasks VALUES(42, 0, 1, 0, '休息')");
		old.setVersion(2);
		old.close();
		TaskItemDb db = TaskItemDb.getInstance(RuntimeEnvironment.getApplication());
		db.deleteTaskLog("42");
		// The task row with key 42 survives deleteTaskLog with the same key.
		assertEquals("休息", db.queryTaskByKey("42").reason);
	}
}
