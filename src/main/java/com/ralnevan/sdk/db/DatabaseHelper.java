/*
 * Creates the notifs and stats tables. When the schema version changes, it drops and recreates
 * both tables, discarding their rows. Task tables created by TaskTable are not touched by the
 * upgrade.
 */
package com.ralnevan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvirex.sdk.util.Logger;

final class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "data";
	private static final int DATABASE_VERSION = 2;

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// mid is unique and not null, so inserting a second notification with the same mid, or
		// with no mid, fails.
		String notifSql = "create table if not exists notifs "
				+ "(_id integer primary key autoincrement, "
				+ "actionData text, actionLabel " + "text, "
				+ "actionType text, content text," + "date text, "
				+ "subject text, " + "ruleLat text, ruleLon text, "
				+ "mid text unique not null," + "expirationDate text);";
		database.execSQL(notifSql);
		
		String statsSql = "create table if not exists stats "
			+ "(_id integer primary key autoincrement, "
			+ "action text not null, "
			+ "value text, "
			+ "timestamp text);";
		database.execSQL(statsSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Logger.warn();
		// Raising DATABASE_VERSION from 2 runs this on existing installs and deletes all stored
		// notifications and stats.
		db.execSQL("DROP TABLE IF EXISTS " + "notifs");
		db.execSQL("DROP TABLE IF EXISTS " + "stats");
		onCreate(db);
	}
}
