package com.testin.agent.crash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.testin.agent.report.ErrorReporter;
import com.testin.agent.config.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all records in the single table "crashtable". Rows with tag 11 are counted, deduplicated
 * and trimmed as crashes. insertRecord caps rows with tag 10.
 */
public class CrashDatabase {
	private Context context;
	private CrashDbHelper dbHelper = null;

	public CrashDatabase(Context paramContext) {
		this.context = paramContext;
		ensureDbHelper();
	}

	/**
	 * Columns are looked up by name, so their order doesn't matter here, but every listed column
	 * must exist in the row.
	 */
	private CrashRecord toRecord(Cursor paramCursor) {
		CrashRecord localAnrRecord = new CrashRecord();
		localAnrRecord.setId(paramCursor.getInt(paramCursor
				.getColumnIndex("_id")));
		localAnrRecord.setType(paramCursor.getString(paramCursor
				.getColumnIndex("type")));
		localAnrRecord.setTime(paramCursor.getString(paramCursor
				.getColumnIndex("time")));
		localAnrRecord.setTag(paramCursor.getString(paramCursor
				.getColumnIndex("tag")));
		localAnrRecord.setDei(paramCursor.getString(paramCursor
				.getColumnIndex("dei")));
		localAnrRecord.setPro(paramCursor.getString(paramCursor
				.getColumnIndex("pro")));
		localAnrRecord.setMach(paramCursor.getString(paramCursor
				.getColumnIndex("mach")));
		localAnrRecord.setOti(paramCursor.getString(paramCursor
				.getColumnIndex("oti")));
		localAnrRecord.setMsg(paramCursor.getString(paramCursor
				.getColumnIndex("msg")));
		localAnrRecord.setNwt(paramCursor.getString(paramCursor
				.getColumnIndex("nwt")));
		localAnrRecord.setAct(paramCursor.getString(paramCursor
				.getColumnIndex("act")));
		localAnrRecord.setEt(paramCursor.getString(paramCursor
				.getColumnIndex("et")));
		localAnrRecord.setLog(paramCursor.getString(paramCursor
				.getColumnIndex("log")));
		localAnrRecord.setCsc(paramCursor.getString(paramCursor
				.getColumnIndex("csc")));
		localAnrRecord.setCpun(paramCursor.getString(paramCursor
				.getColumnIndex("cpun")));
		localAnrRecord.setUuid(paramCursor.getString(paramCursor
				.getColumnIndex("uuid")));
		localAnrRecord.setCrashedNum(paramCursor.getInt(paramCursor
				.getColumnIndex("crashed_num")));
		localAnrRecord.setMaxUploadNum(paramCursor.getInt(paramCursor
				.getColumnIndex("max_upload_num")));
		localAnrRecord.setCt(paramCursor.getInt(paramCursor
				.getColumnIndex("ct")));
		return localAnrRecord;
	}

	/**
	 * _id is left out so SQLite assigns it on insert. ct always starts at 1 for a new row, and
	 * saveCrash raises it for repeats.
	 */
	private ContentValues toValues(CrashRecord paramAnrRecord) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("type",
				paramAnrRecord.getType());
		localContentValues.put("time",
				paramAnrRecord.getTime());
		localContentValues.put("tag", paramAnrRecord.getTag());
		localContentValues.put("dei", paramAnrRecord.getDei());
		localContentValues.put("pro", paramAnrRecord.getPro());
		localContentValues.put("mach",
				paramAnrRecord.getMach());
		localContentValues.put("oti", paramAnrRecord.getOti());
		localContentValues.put("msg", paramAnrRecord.getMsg());
		localContentValues.put("nwt", paramAnrRecord.getNwt());
		localContentValues.put("act", paramAnrRecord.getAct());
		localContentValues.put("et", paramAnrRecord.getEt());
		localContentValues.put("log", paramAnrRecord.getLog());
		localContentValues.put("csc", paramAnrRecord.getCsc());
		localContentValues
				.put("cpun", paramAnrRecord.getCpun());
		localContentValues
				.put("uuid", paramAnrRecord.getUuid());
		localContentValues.put("crashed_num",
				Integer.valueOf(paramAnrRecord.getCrashedNum()));
		localContentValues.put("max_upload_num",
				Integer.valueOf(paramAnrRecord.getMaxUploadNum()));
		localContentValues.put("ct", Integer.valueOf(1));
		return localContentValues;
	}

	// Deletes the oldest crash once the stored crash count exceeds the configured maximum
	private void trimToLimit() {

		// Ascending time puts the oldest crash first. getInt(0) then reads the first column as
		// _id, so _id must stay the first column.
		String str = "SELECT * FROM crashtable where tag=11 ORDER BY time ASC";
		// The limit is compared with the sum of ct, not the row count. At most one row is deleted
		// per call.
		if (getCrashCount() > ConfigUtil.getMaxCrashCount(this.context)) {
			SQLiteDatabase localSQLiteDatabase = this.dbHelper
					.getWritableDatabase();
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, null);
			if (localCursor.getCount() > 0) {
				localCursor.moveToFirst();
				int i = localCursor.getInt(0);
				localSQLiteDatabase.execSQL("Delete From crashtable where _id=" + i);
			}
			if (localCursor != null) {
				localCursor.close();
			}
		}
	}

	public void ensureDbHelper() {
		// The helper is created at most once per instance. The database name and version 14 are
		// fixed here.
		if (this.dbHelper == null)
			this.dbHelper = new CrashDbHelper(this.context,
					"TestinAgent.db", 14);
	}

	/**
	 * Deduplicates crashes. A tag 11 row with the same msg and et gets ct+1 and the new time;
	 * otherwise a new row is inserted. Returns true only when a new row was inserted, and false
	 * for a repeat or on error.
	 */
	public synchronized boolean saveCrash(CrashRecord paramAnrRecord) {
		ContentValues cv = null;
		boolean isInsert = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long l = -1L;
		try {
			db = this.dbHelper.getWritableDatabase();
			// msg and et are bound as arguments; a null value is matched as the text "null"
			String str = "SELECT _id FROM crashtable where tag=11 and msg=? and et=?";
			cursor = db.rawQuery(str, new String[] {
					String.valueOf(paramAnrRecord.getMsg()),
					String.valueOf(paramAnrRecord.getEt()) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int i = cursor.getInt(0);
				str = "update crashtable set ct=ct+1 , time=" + paramAnrRecord.getTime() + " where _id=" + i;
				db.execSQL(str);
				isInsert = false;
				cv = null;
			} else {
				cv = toValues(paramAnrRecord);
				l = db.insert("crashtable", null, cv);
				if (l != -1)
					isInsert = true;
			}
			// Runs after the write, so the crash just saved already counts toward the limit.
			trimToLimit();
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}finally {
			if (cv != null) {
				cv.clear();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isInsert;

	}

	/**
	 * Returns the total number of occurrences across crash rows, not the row count, and 0 on
	 * error. The column is read by the literal name "sum(ct)", so the select expression must stay
	 * as written.
	 */
	public synchronized int getCrashCount() {
		Cursor cursor = null;
		String str = "SELECT sum(ct) FROM crashtable where tag=11";
		int i = 0;
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getWritableDatabase();
			cursor = db.rawQuery(str, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				i = cursor.getInt(cursor.getColumnIndex("sum(ct)"));
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return i;
	}

	/**
	 * Bounds tag 10 rows. With a maximum of 5 and five or more rows present, the first row returned
	 * is deleted and the new one inserted, so their number doesn't grow. Returns true only if the
	 * insert succeeded.
	 */
	public synchronized boolean insertRecord(CrashRecord paramAnrRecord) {
		ContentValues cv = null;
		boolean isInsert = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long l = -1;
		try {
			db = this.dbHelper.getWritableDatabase();
			String str = "SELECT * FROM crashtable where tag=10";
			cursor = db.rawQuery(str, null);
			cursor.moveToFirst();
			if (cursor.getCount() >= ConfigUtil.getMaxRecordNum(this.context)) {
				int i = cursor.getInt(0);
				str = "Delete From crashtable where _id=" + i;
				db.execSQL(str);
			}
			cv = toValues(paramAnrRecord);
			l = db.insert("crashtable", null, cv);
			if (l != -1)
				isInsert = true;
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		} finally {
			if (cv != null) {
				cv.clear();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isInsert;

	}

	/**
	 * Returns crash rows (tag 11) only. The list is empty when there are none or on error.
	 */
	public synchronized List getCrashes() {
		Cursor cursor = null;
		String str = "SELECT * FROM crashtable where tag=11";
		List list = new ArrayList();
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getWritableDatabase();
			cursor = db.rawQuery(str, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					CrashRecord AnrRecord = toRecord(cursor);
					list.add(AnrRecord);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * Returns every row, whatever its tag.
	 */
	public synchronized List getAllCrashes() {
		Cursor cursor = null;
		String str = "SELECT * FROM crashtable";
		List list = new ArrayList();
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			cursor = db.rawQuery(str, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					CrashRecord AnrRecord = toRecord(cursor);
					list.add(AnrRecord);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}

	public synchronized void clearAll() {
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			String s1 = "delete from crashtable;";
			db.execSQL(s1);
			// Resetting this sqlite_sequence entry restarts AUTOINCREMENT ids at 1 after the table
			// is emptied.
			String s2 = "update sqlite_sequence set seq=0 where name='crashtable';";
			db.execSQL(s2);
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

	/**
	 * Removes crash rows only. Tag 10 rows remain.
	 */
	public synchronized void clearCrashes() {
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			String sql = "DELETE FROM crashtable where tag=11";
			db.execSQL(sql);
		} catch (Exception ex) {
			ErrorReporter.reportError(ex);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Counts one upload attempt for each crash row, then deletes rows whose count has reached
	 * getMaxRecordNum. With a maximum of 3, a row is removed after its third increment.
	 */
	public synchronized void incrementUploadAndPrune() {
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			String sql = "UPDATE crashtable set max_upload_num=max_upload_num+1 where tag=11";
			db.execSQL(sql);
			// This delete is not limited to tag 11, so rows of any tag already at the limit are
			// removed too.
			sql = "DELETE FROM crashtable where max_upload_num>="
					+ ConfigUtil.getMaxRecordNum(this.context);
			db.execSQL(sql);
		} catch (Exception ex) {
			ErrorReporter.reportError(ex);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Works like incrementUploadAndPrune but increments every row, whatever its tag.
	 */
	public synchronized void incrementAllUploadCount() {
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			String sql = "UPDATE crashtable set max_upload_num=max_upload_num+1";
			db.execSQL(sql);
			sql = "DELETE FROM crashtable where max_upload_num>="
					+ ConfigUtil.getMaxRecordNum(this.context);
			db.execSQL(sql);
		} catch (Exception ex) {
			ErrorReporter.reportError(ex);
		} finally {
			if (db != null)
				db.close();
		}
	}
}
