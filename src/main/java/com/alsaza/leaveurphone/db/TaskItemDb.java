/*
 * A process-wide singleton SQLiteOpenHelper over "TaskItemDb.db" that holds a tasks table and a
 * tasklogs table. onCreate builds tasks and then calls onUpgrade, so fresh installs and upgraded
 * installs end up with the same tasklogs table. The tasks table has no key constraint; insertTask
 * deletes any row with the same buildTime before inserting, and this gives buildTime its role as
 * the key. The read methods map columns by position through TASK_PROJECT.
 */
package com.alsaza.leaveurphone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.alsaza.leaveurphone.bean.TaskItem;

import java.util.HashMap;

public class TaskItemDb extends SQLiteOpenHelper {

	public static final String ERR_TAG = "TaskItemDb.java";
	private static TaskItemDb mInstance = null;

	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "TaskItemDb.db";
	Context mContext;

	/**
	 * The column order here fixes the cursor indexes used by the readers: 0 buildTime, 1 hour, 2
	 * minute, 3 second, 4 reason.
	 */
	private static final String[] TASK_PROJECT = { "buildTime", "hour",
			"minute", "second", "reason" };

	/*
	 * 返回这个类的唯一实例对象
	 */
	public static synchronized TaskItemDb getInstance(Context con) {
		if (mInstance == null) {
			// The application context is stored rather than the caller's, so the long-lived
			// singleton does not keep an Activity alive.
			mInstance = new TaskItemDb(con.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Only drops the reference without calling close; the next getInstance builds a new helper.
	 */
	public static synchronized void freeInstance() {
		mInstance = null;
	}

	private TaskItemDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS tasks");

		db.execSQL("CREATE TABLE tasks("
				+ "buildTime LONG," // 创建时间
				+ "hour INTEGER," + "minute INTEGER," + "second INTEGER,"
				+ "reason TEXT);");
		// Passing 0 as the old version lets onCreate reuse the upgrade step, so tasklogs also
		// exists on a fresh database.
		onUpgrade(db, 0, DATABASE_VERSION);
	}

	/**
	 * Version 3 adds the tasklogs table; the tasks table is kept as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF NOT EXISTS makes this safe to run both from onCreate and on any version change,
		// whatever the old and new numbers are.
		db.execSQL("CREATE TABLE IF NOT EXISTS tasklogs(buildTime LONG);");
	}

	/**
	 * 得到所有任务
	 */
	public synchronized HashMap<Long, TaskItem> getTaskList() {

		// Keyed by buildTime: if two rows share a buildTime, the row read last is the one kept.
		HashMap<Long, TaskItem> taskMap = new HashMap<Long, TaskItem>();

		TaskItem temp;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// 设置查询哪个表
		qb.setTables("tasks");

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = qb.query(db, TASK_PROJECT, null, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				temp = new TaskItem();
				temp.buildTime = c.getLong(0);
				temp.hour = c.getInt(1);
				temp.minute = c.getInt(2);
				temp.second = c.getInt(3);
				temp.reason = c.getString(4);
				taskMap.put(temp.buildTime, temp);
			}
		}

		if (c != null)
			c.close();

		return taskMap;
	}

	/**
	 * 根据buildTime（主键）查询Task
	 * 
	 * @param id
	 * @return 没有找到时返回null
	 */
	public synchronized TaskItem queryTaskByKey(String id) {

		TaskItem temp = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// 设置查询哪个表
		qb.setTables("tasks");
		qb.appendWhere("buildTime" + "=");
		// The id is quoted as a string literal; for example, id "42" gives the condition
		// buildTime='42'.
		qb.appendWhereEscapeString(id);

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = qb.query(db, TASK_PROJECT, null, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			// Only the first matching row is used, because insertTask keeps at most one row per
			// buildTime.
			c.moveToFirst();
			temp = new TaskItem();
			temp.buildTime = c.getLong(0);
			temp.hour = c.getInt(1);
			temp.minute = c.getInt(2);
			temp.second = c.getInt(3);
			temp.reason = c.getString(4);
		}

		if (c != null)
			c.close();

		return temp;
	}

	/**
	 * 插入Task，同一buildTime的旧记录先被删除
	 * 
	 * @param taskItem
	 * @return 插入是否成功
	 */
	public boolean insertTask(TaskItem taskItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		// 先删除
		db.execSQL("delete from tasks " + "where buildTime='"
				+ taskItem.buildTime + "'");

		ContentValues cv = new ContentValues();
		cv.put("buildTime", taskItem.buildTime);
		cv.put("hour", taskItem.hour);
		cv.put("minute", taskItem.minute);
		cv.put("second", taskItem.second);
		cv.put("reason", taskItem.reason);

		// SQLiteDatabase.insert returns -1 on failure, which becomes false here.
		return db.insert("tasks", null, cv) != -1;
	}

	/**
	 * 删除Task
	 */
	public void deleteTask(long buildTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		// 删除数据
		db.execSQL("delete from tasks " + "where buildTime='" + buildTime + "'");
	}

	/**
	 * 删除taskid为某个的所有历史记录
	 */
	public void deleteTaskLog(String buildTime) {
		SQLiteDatabase db = this.getWritableDatabase();

		// buildTime is passed as a bound argument rather than concatenated into the SQL.
		db.execSQL("delete from tasklogs " + "where buildTime=?",
				new Object[] { buildTime });
	}
}
