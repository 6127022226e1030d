// Stand-in for the MM billing SDK's listener: the callbacks that the bridges override.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap result);

	void onUnsubscribeFinish(int code);

	void onQueryFinish(int code, HashMap result);

	void onBeforeDownload();

	void onBeforeApply();

	void onAfterDownload();

	void onAfterApply();
}
