/*
 * Sends failures inside the agent to the Android log, at error level and under a fixed tag.
 */
package com.testin.agent.report;

import android.util.Log;

public class ErrorReporter {
	public static final String TAG = "TestinAgent";

	/** Logs an error of the agent itself, with its stack trace. */
	public static void reportError(Throwable error) {
		Log.e(TAG, "agent error", error);
	}
}
