// Stand-in for the Unicom billing service, which can't be reached here. Init answers INIT_OK; every
// payment is unpaid unless a test's own call to payNext says otherwise.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public static final int PAY_OK = 1, PAY_FAILED = 2, PAY_CANCEL = 3, INIT_OK = 22;
	private static final Utils instance = new Utils();
	private int nextPayCode = PAY_FAILED;

	public interface UnipayPayResultListener {
		void PayResult(String transactionId, int resultCode, int appId, String desc);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		listener.PayResult(null, INIT_OK, 0, "init");
	}

	/** Answers the next payment with this code once; for tests. */
	public void payNext(int code) {
		nextPayCode = code;
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		int code = nextPayCode;
		nextPayCode = PAY_FAILED;
		listener.PayResult(payCode + "-" + System.currentTimeMillis(), code, 0, payCode);
	}
}
