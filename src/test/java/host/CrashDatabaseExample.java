/*
 * Exercises CrashDatabase from the command line inside a Robolectric app, so every run starts from
 * empty storage and prints only what that run saved.
 */
package host;

import com.testin.agent.crash.CrashDatabase;
import com.testin.agent.crash.CrashRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saves the crashes given by -Dcrashes (a message each, comma-separated, repeats allowed), inserts
 * one tag 10 record, and prints the crash count and every row.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashDatabaseExample {
	private static CrashRecord record(String tag, String msg) {
		CrashRecord record = new CrashRecord();
		record.setTag(tag);
		record.setMsg(msg);
		record.setEt("java.lang.RuntimeException");
		// Wall-clock time, so a repeat saved later replaces the time of the first.
		record.setTime(String.valueOf(System.currentTimeMillis()));
		return record;
	}

	@Test
	public void run() {
		CrashDatabase db = new CrashDatabase(RuntimeEnvironment.getApplication());
		// An unset property splits into one empty string, which the check skips. A repeated
		// message raises that row's ct instead of adding a row.
		for (String msg : System.getProperty("crashes", "").split(","))
			if (!msg.isEmpty())
				db.saveCrash(record("11", msg));
		db.insertRecord(record("10", "session"));
		System.out.println("crash count: " + db.getCrashCount());
		for (Object o : db.getAllCrashes()) {
			CrashRecord r = (CrashRecord) o;
			System.out.println("id " + r.getId() + " tag " + r.getTag() + " msg " + r.getMsg() + " ct " + r.getCt());
		}
	}
}
