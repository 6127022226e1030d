// Stand-in for the MM billing service, which can't be reached here. Init succeeds (100) only with
// an app id and key; every order is unpaid unless a test's own call to payNext says otherwise.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100, INIT_NO_APP_INFO = 110, ORDER_OK = 102, ORDER_UNPAID = 401;
	private static final Purchase instance = new Purchase();
	private String appId, appKey;
	private int nextOrderCode = ORDER_UNPAID;

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int mode) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		boolean set = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
		listener.onInitFinish(set ? INIT_OK : INIT_NO_APP_INFO);
	}

	/** Answers the next order with this code once; for tests. */
	public void payNext(int code) {
		nextOrderCode = code;
	}

	/**
	 * Answers at once through the listener and shows none of the payment screens the MM SDK shows.
	 */
	public void order(Context context, String payCode, OnPurchaseListener listener) {
		int code = nextOrderCode;
		nextOrderCode = ORDER_UNPAID;
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		listener.onBillingFinish(code, result);
	}
}
