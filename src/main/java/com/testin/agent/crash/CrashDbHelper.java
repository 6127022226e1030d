/*
 * Creates crashtable, the one table that holds both crashes and other records, with a TEXT column
 * for each CrashRecord string field and INTEGER columns for its counters.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the agent's database. _id must stay the first column: CrashDatabase reads column 0 as the
 * id, and clearAll resets its AUTOINCREMENT sequence.
 */
public class CrashDbHelper extends SQLiteOpenHelper {
	public CrashDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE crashtable (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
				+ " time TEXT, tag TEXT, dei TEXT, pro TEXT, mach TEXT, oti TEXT, msg TEXT, nwt TEXT,"
				+ " act TEXT, et TEXT, log TEXT, csc TEXT, cpun TEXT, uuid TEXT, crashed_num INTEGER,"
				+ " max_upload_num INTEGER, ct INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A higher version drops the table and creates it again empty, so every stored row is lost
		// on upgrade.
		db.execSQL("DROP TABLE IF EXISTS crashtable");
		onCreate(db);
	}
}
