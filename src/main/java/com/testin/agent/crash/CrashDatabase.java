/*
 * Stores crash rows in one SQLite table, where a tag column separates crash entries (tag 11) from
 * bounded record entries (tag 10). saveCrash merges repeat crashes by bumping a ct counter, and
 * trimToLimit then keeps their total under a configured maximum. insertRecord keeps the number of
 * tag 10 rows bounded. Readers turn cursor rows into CrashRecord objects through toRecord, and
 * writers build column values through toValues. Most public methods are synchronized, open the
 * database themselves and close it in finally.
 */
package com.testin.agent.crash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.testin.agent.report.ErrorReporter;
import com.testin.agent.config.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class CrashDatabase {
	private Context context;
	private CrashDbHelper dbHelper = null;

	public CrashDatabase(Context context) {
		this.context = context;
		ensureDbHelper();
	}

	/**
	 * Reads every column by name from the current cursor row, so the caller must have positioned
	 * the cursor first.
	 */
	private CrashRecord toRecord(Cursor cursor) {
		CrashRecord record = new CrashRecord();
		record.setId(cursor.getInt(cursor
				.getColumnIndex("_id")));
		record.setType(cursor.getString(cursor
				.getColumnIndex("type")));
		record.setTime(cursor.getString(cursor
				.getColumnIndex("time")));
		record.setTag(cursor.getString(cursor
				.getColumnIndex("tag")));
		record.setDei(cursor.getString(cursor
				.getColumnIndex("dei")));
		record.setPro(cursor.getString(cursor
				.getColumnIndex("pro")));
		record.setMach(cursor.getString(cursor
				.getColumnIndex("mach")));
		record.setOti(cursor.getString(cursor
				.getColumnIndex("oti")));
		record.setMsg(cursor.getString(cursor
				.getColumnIndex("msg")));
		record.setNwt(cursor.getString(cursor
				.getColumnIndex("nwt")));
		record.setAct(cursor.getString(cursor
				.getColumnIndex("act")));
		record.setEt(cursor.getString(cursor
				.getColumnIndex("et")));
		record.setLog(cursor.getString(cursor
				.getColumnIndex("log")));
		record.setCsc(cursor.getString(cursor
				.getColumnIndex("csc")));
		record.setCpun(cursor.getString(cursor
				.getColumnIndex("cpun")));
		record.setUuid(cursor.getString(cursor
				.getColumnIndex("uuid")));
		record.setCrashedNum(cursor.getInt(cursor
				.getColumnIndex("crashed_num")));
		record.setMaxUploadNum(cursor.getInt(cursor
				.getColumnIndex("max_upload_num")));
		record.setCt(cursor.getInt(cursor
				.getColumnIndex("ct")));
		return record;
	}

	/**
	 * _id is left out so SQLite assigns it, and ct always starts at 1, whatever the record holds.
	 */
	private ContentValues toValues(CrashRecord record) {
		ContentValues values = new ContentValues();
		values.put("type",
				record.getType());
		values.put("time",
				record.getTime());
		values.put("tag", record.getTag());
		values.put("dei", record.getDei());
		values.put("pro", record.getPro());
		values.put("mach",
				record.getMach());
		values.put("oti", record.getOti());
		values.put("msg", record.getMsg());
		values.put("nwt", record.getNwt());
		values.put("act", record.getAct());
		values.put("et", record.getEt());
		values.put("log", record.getLog());
		values.put("csc", record.getCsc());
		values
				.put("cpun", record.getCpun());
		values
				.put("uuid", record.getUuid());
		values.put("crashed_num",
				record.getCrashedNum());
		values.put("max_upload_num",
				record.getMaxUploadNum());
		values.put("ct", 1);
		return values;
	}

	// Deletes the oldest crash once the stored crash count exceeds the configured maximum
	private void trimToLimit() {

		// Oldest first, so the row deleted below has the smallest time among tag 11 rows.
		String sql = "SELECT * FROM crashtable where tag=11 ORDER BY time ASC";
		// Compares the sum of ct, not the row count, and deletes at most one row per call. For
		// example, with a maximum of 50 and a sum of 51, the oldest row goes; if its ct was 4, the
		// sum drops to 47.
		if (getCrashCount() > ConfigUtil.getMaxCrashCount(this.context)) {
			SQLiteDatabase db = this.dbHelper
					.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				db.execSQL("Delete From crashtable where _id=" + id);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Creates the helper only once, for database "TestinAgent.db" at schema version 14; later
	 * calls keep the first helper.
	 */
	public void ensureDbHelper() {
		if (this.dbHelper == null)
			this.dbHelper = new CrashDbHelper(this.context,
					"TestinAgent.db", 14);
	}

	/**
	 * Returns true only for a new row; a duplicate crash updates the existing row and returns
	 * false.
	 */
	public synchronized boolean saveCrash(CrashRecord record) {
		ContentValues cv = null;
		boolean isInsert = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long rowId = -1L;
		try {
			db = this.dbHelper.getWritableDatabase();
			// msg and et are bound as arguments; a null value is matched as the text "null"
			String sql = "SELECT _id FROM crashtable where tag=11 and msg=? and et=?";
			cursor = db.rawQuery(sql, new String[] {
					String.valueOf(record.getMsg()),
					String.valueOf(record.getEt()) });
			// A tag 11 row with the same msg and et counts as the same crash. Its ct is
			// incremented and its time replaced with the newest time.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				sql = "update crashtable set ct=ct+1 , time=" + record.getTime() + " where _id=" + id;
				db.execSQL(sql);
			} else {
				cv = toValues(record);
				rowId = db.insert("crashtable", null, cv);
				if (rowId != -1)
					isInsert = true;
			}
			// Runs after both branches, and inside this synchronized method it reenters
			// getCrashCount on the same lock.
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

	public synchronized int getCrashCount() {
		Cursor cursor = null;
		// sum() always yields one row, even when no tag 11 rows exist.
		String sql = "SELECT sum(ct) FROM crashtable where tag=11";
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// For example, two crash rows with ct 3 and 2 give a count of 5.
				count = cursor.getInt(cursor.getColumnIndex("sum(ct)"));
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
		return count;
	}

	/**
	 * Bounds tag 10 rows. With a maximum of 5 and five or more rows present, the first row returned
	 * is deleted and the new one inserted, so their number doesn't grow. Returns true only if the
	 * insert succeeded.
	 */
	public synchronized boolean insertRecord(CrashRecord record) {
		ContentValues cv = null;
		boolean isInsert = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long rowId = -1;
		try {
			db = this.dbHelper.getWritableDatabase();
			String sql = "SELECT * FROM crashtable where tag=10";
			cursor = db.rawQuery(sql, null);
			// The cursor is moved to the first row before the check so that getInt(0) can read
			// that row's id for deletion.
			cursor.moveToFirst();
			if (cursor.getCount() >= ConfigUtil.getMaxRecordNum(this.context)) {
				int id = cursor.getInt(0);
				sql = "Delete From crashtable where _id=" + id;
				db.execSQL(sql);
			}
			cv = toValues(record);
			rowId = db.insert("crashtable", null, cv);
			if (rowId != -1)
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
	 * Returns only tag 11 rows, one CrashRecord per row; the list is empty if there are no rows or
	 * an error is reported.
	 */
	public synchronized List getCrashes() {
		Cursor cursor = null;
		String sql = "SELECT * FROM crashtable where tag=11";
		List list = new ArrayList();
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					list.add(toRecord(cursor));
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
	 * Unlike getCrashes, this returns rows of every tag.
	 */
	public synchronized List getAllCrashes() {
		Cursor cursor = null;
		String sql = "SELECT * FROM crashtable";
		List list = new ArrayList();
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					list.add(toRecord(cursor));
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
			db.execSQL("delete from crashtable;");
			// Resetting the sqlite_sequence entry makes later inserts start their ids from 1
			// again.
			db.execSQL("update sqlite_sequence set seq=0 where name='crashtable';");
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

	/**
	 * Removes only tag 11 crash rows; tag 10 records stay.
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
	 * The increment touches only tag 11 rows, but the delete has no tag filter. For example, with
	 * a limit of 5, a row at 4 goes to 5 and is deleted.
	 */
	public synchronized void incrementUploadAndPrune() {
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			String sql = "UPDATE crashtable set max_upload_num=max_upload_num+1 where tag=11";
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

	/**
	 * Same as incrementUploadAndPrune, except that every row, of any tag, gets its upload count
	 * incremented before the prune.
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
