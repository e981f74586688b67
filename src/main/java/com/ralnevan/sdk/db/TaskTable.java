/*
 * Base for first-in, first-out task queues, each kept in its own table named by the subclass. The
 * constructor creates that table if it does not exist. Inserts append rows with ever-growing
 * autoincrement ids, so the oldest row always has the smallest _id. getFirstTask reads that row
 * and deleteFirstTask removes it, so a consumer reads, handles and then deletes.
 */
package com.ralnevan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvirex.sdk.queue.TaskRecord;

public abstract class TaskTable {
	private Context context;
	protected TaskTable(Context ctx) {
		context = ctx;
		// getTableName is called from this constructor before a subclass's own fields are set.
		// Implementations must therefore return a name that does not depend on those fields.
		String sql = "create table if not exists "
				+ getTableName()
				+ " (_id integer primary key autoincrement , task text not null, extra text );";
		DatabaseAccess.getDatabase(context).execSQL(sql);
	}
	
	public abstract String getTableName();
	
	/**
	 * Inserts a new task with the given params into the database.
	 * 
	 * @param task
	 *            The task.
	 * @param extra
	 *            Extra data for the task.
	 */
	public final void insertTask(String task, String extra) {
		ContentValues values = new ContentValues();
		values.put("task", task);
		values.put("extra", extra);
		DatabaseAccess.getDatabase(context).insert(getTableName(), null, values);
	}

	/**
	 * Returns the number of records in the table.
	 * 
	 * @return The number of records in the table.
	 */
	public final int count() {
		SQLiteDatabase db = DatabaseAccess.getDatabase(context);
		// Counts by loading every row into a cursor.
		Cursor cursor = db.rawQuery("select * from " + getTableName(), null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns the first task from the table.  If the table is empty, null is returned.
	 * 
	 * @return The first task's id, task and extra data or null if empty.
	 */
	public final TaskRecord getFirstTask() {
		SQLiteDatabase db = DatabaseAccess.getDatabase(context);

		String[] columns = new String[] { "_id", "task", "extra" };
		// Selects the single row with the smallest _id. Autoincrement never reuses ids, so this is
		// the oldest remaining task. An empty table yields no row and a null result.
		String selection = " _id = (select min(_id) FROM "
				+ getTableName() + ");";
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		boolean distinct = true;
		Cursor cursor = db.query(distinct, getTableName(), columns, selection, null, groupBy, having, orderBy, limit);

		TaskRecord record = null;
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(0);
			String task = cursor.getString(1);
			String extra = cursor.getString(2);
			record = new TaskRecord(id, task, extra);
		}
		cursor.close();

		return record;
	}

	/**
	 * Deletes the first task from the table.
	 */
	public final void deleteFirstTask() {
		SQLiteDatabase db = DatabaseAccess.getDatabase(context);

		// Uses the same smallest-_id rule as getFirstTask. Called after a read, it removes that
		// same task even if newer tasks were inserted in between. On an empty table it deletes
		// nothing.
		String where = " _id = (select min(_id) FROM " + getTableName() + ");";
		db.delete(getTableName(), where, null);
	}
}
