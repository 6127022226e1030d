/*
 * Each getter opens the "testin_config" preferences and reads one int afresh on every call, so a
 * value written with commit applies to the next read. An unset key falls back to 20 for crash
 * occurrences and 5 for tag 10 records.
 */
package com.testin.agent.config;

import android.content.Context;

/**
 * The agent's limits, read from the app's settings ("testin_config") with a default when unset.
 */
public class ConfigUtil {
	public static final String PREFS = "testin_config";
	public static final String MAX_CRASH_COUNT = "max_crash_count";
	public static final String MAX_RECORD_NUM = "max_record_num";

	/** The most crash occurrences (the sum of ct) kept before the oldest crash is deleted. */
	public static int getMaxCrashCount(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(MAX_CRASH_COUNT, 20);
	}

	/** The most tag 10 records kept, and the upload count at which a row is deleted. */
	public static int getMaxRecordNum(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(MAX_RECORD_NUM, 5);
	}
}
