/*
 * Hands out the SDK's SQLite database through one shared helper, which is created on first use and
 * kept for the life of the process.
 */
package com.ralnevan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Class that gives database access to the app and library components. */
public final class DatabaseAccess {

	private static DatabaseHelper dbHelper = null;

	public static SQLiteDatabase getDatabase(Context context) {
		return getHelper(context).getWritableDatabase();
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper. The helper keeps the
	 * context from the first call.
	 */
	private synchronized static DatabaseHelper getHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		return dbHelper;
	}
}
