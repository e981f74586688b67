/*
 * Stores and reads recorded stat events. insertStat writes an action, a value and a timestamp
 * formatted with SdkBase.formatDate. loadStats reads every row back into StatRecord objects and
 * parses the timestamp with the matching SdkBase.parseDate. clear empties the table.
 */
package com.ralnevan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevan.sdk.SdkBase;
import com.melvirex.sdk.stats.StatRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * DB access for the stats table.
 */
public final class StatsTable {
	
	private Context context;
	
	public StatsTable(Context context) {
		this.context = context;
	}

	/**
	 * Inserts a new stat into the database.
	 * 
	 * @param action
	 *            The action of the stat.
	 * @param value
	 *            The value of the stat.
	 * @param timestamp
	 *            The time the stat was recorded.
	 */
	public final void insertStat(String action, String value, Date timestamp) {
		ContentValues values = new ContentValues();
		values.put("action", action);
		values.put("value", value);
		values.put("timestamp", SdkBase.formatDate(timestamp));
		// Goes through the shared database. The timestamp is stored as text in the JSON date
		// pattern so loadStats can parse it back.
		DatabaseAccess.getDatabase(context).insert("stats", null, values);
	}

	/**
	 * Deletes all of the rows from the table.
	 */
	public final void clear() {
		SQLiteDatabase db = DatabaseAccess.getDatabase(context);
		db.delete("stats", null, null);
	}

	public static ArrayList loadStats(Context context) {
		// Load up all the events from the store
		SQLiteDatabase db = DatabaseAccess.getDatabase(context);
		// The column order here fixes the indexes read below: 1 is action, 2 is value, 3 is
		// timestamp.
		String[] cols = {"_id", "action", "value", "timestamp"};
		// No ordering is requested, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query("stats", cols, null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		ArrayList stats = new ArrayList();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatRecord stat = new StatRecord();
				stat.setAction(cursor.getString(1));
				stat.setValue(cursor.getString(2));
				String timeStr = cursor.getString(3);
				try {
					Calendar cal = SdkBase.parseDate(timeStr);
					stat.setTimestamp(cal.getTime());
				} catch (Exception e) {
					// if we can't parse the date, the timestamp is left unset.
				}
				stats.add(stat);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return stats;
	}

}
