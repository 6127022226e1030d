/*
 * Runs CrashDatabase in a Robolectric app with fresh storage for each test. The tests pin down how
 * repeated crashes are counted, how the ConfigUtil limits bound the table, how reads filter by tag
 * and how upload counting prunes rows. Rows are compared as whole strings, so ids and the kept
 * times are checked too.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.testin.agent.config.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashDatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final CrashDatabase db = new CrashDatabase(context);

	private static CrashRecord record(String tag, String msg, long time) {
		CrashRecord record = new CrashRecord();
		record.setTag(tag);
		record.setMsg(msg);
		record.setEt("java.lang.RuntimeException");
		record.setTime(String.valueOf(time));
		return record;
	}

	private void limit(String key, int value) {
		// commit writes synchronously, so the limit is in place before the next database call
		// reads it.
		context.getSharedPreferences(ConfigUtil.PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/** Each row as "id tag msg ct time". */
	private static List<String> rows(List records) {
		List<String> rows = new ArrayList<String>();
		for (Object o : records) {
			CrashRecord r = (CrashRecord) o;
			rows.add(r.getId() + " " + r.getTag() + " " + r.getMsg() + " " + r.getCt() + " " + r.getTime());
		}
		return rows;
	}

	@Test
	public void saveCrashCountsRepeatsOfMsgAndEt() {
		assertTrue(db.saveCrash(record("11", "boom", 1000)));
		assertFalse(db.saveCrash(record("11", "boom", 2000)));
		// One row: the repeat raises ct and takes the later time, and only the first save returns
		// true.
		assertEquals(List.of("1 11 boom 2 2000"), rows(db.getCrashes()));
	}

	@Test
	public void saveCrashDropsOldestOnceCountPassesMaximum() {
		limit(ConfigUtil.MAX_CRASH_COUNT, 2);
		db.saveCrash(record("11", "a", 3000));
		db.saveCrash(record("11", "b", 1000));
		db.saveCrash(record("11", "c", 2000));
		// Traced with a limit of 2: after c the counts sum to 3, and b goes because its time 1000
		// is the smallest, though a has the lower id.
		assertEquals(List.of("1 11 a 1 3000", "3 11 c 1 2000"), rows(db.getCrashes()));
	}

	@Test
	public void insertRecordKeepsTagTenAtMaximum() {
		limit(ConfigUtil.MAX_RECORD_NUM, 2);
		for (int i = 1; i <= 3; i++)
			assertTrue(db.insertRecord(record("10", "r" + i, i)));
		// r1 is dropped when r3 arrives, yet every insert still returns true.
		assertEquals(List.of("2 10 r2 1 2", "3 10 r3 1 3"), rows(db.getAllCrashes()));
	}

	@Test
	public void readingByTag() {
		db.saveCrash(record("11", "a", 1));
		db.saveCrash(record("11", "a", 2));
		db.insertRecord(record("10", "r", 3));
		assertEquals(List.of("1 11 a 2 2"), rows(db.getCrashes()));
		assertEquals(List.of("1 11 a 2 2", "2 10 r 1 3"), rows(db.getAllCrashes()));
		assertEquals(2, db.getCrashCount());
	}

	@Test
	public void clearing() {
		db.saveCrash(record("11", "a", 1));
		db.insertRecord(record("10", "r", 2));
		db.clearCrashes();
		assertEquals(List.of("2 10 r 1 2"), rows(db.getAllCrashes()));
		db.clearAll();
		db.saveCrash(record("11", "b", 3));
		// After clearAll the id sequence starts again, so the new crash gets id 1.
		assertEquals(List.of("1 11 b 1 3"), rows(db.getAllCrashes()));
	}

	@Test
	public void uploadCountingPrunesAtLimit() {
		limit(ConfigUtil.MAX_RECORD_NUM, 2);
		db.saveCrash(record("11", "a", 1));
		db.insertRecord(record("10", "r", 2));
		CrashRecord uploaded = record("10", "done", 3);
		uploaded.setMaxUploadNum(2);
		db.insertRecord(uploaded);
		db.incrementUploadAndPrune();
		// Traced: the first call removes the row that already stood at 2. The second removes the
		// crash row while r stays, and two calls of incrementAllUploadCount then take r too.
		assertEquals(List.of("1 11 a 1 1", "2 10 r 1 2"), rows(db.getAllCrashes()));
		db.incrementUploadAndPrune();
		assertEquals(List.of("2 10 r 1 2"), rows(db.getAllCrashes()));
		db.incrementAllUploadCount();
		db.incrementAllUploadCount();
		assertEquals(0, db.getAllCrashes().size());
	}
}
