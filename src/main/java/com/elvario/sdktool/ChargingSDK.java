/*
 * Picks a carrier billing SDK from the SIM operator and passes each SDK's init and purchase
 * results to Unity as messages to the "_GlobalNode" object. Init stores the operator choice in
 * OperatorId, and DoBilling later branches on it, so Init has to run first. Both need
 * SDKActivity.actInstance to be set already. Their work runs on the UI thread, and results come
 * back through UnitySendMessage callbacks, not return values. In most paths "1" means success and
 * "2" failure; the Egame path also sends "3" for cancel, and the Unicom path sends its raw result
 * code.
 */
package com.elvario.sdktool;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class ChargingSDK {
	/**
	 * Created by initMM and reused by DoBilling_MM, so MM purchase results reach the
	 * onBillingFinish handler below; it stays null until the MM init path has run.
	 */
	public static OnPurchaseListener mListener;
	/**
	 * Holds -1 until Init stores the result of getMobileType; DoBilling sends -1 and 0 to its
	 * default branch.
	 */
	public static int OperatorId = -1;
	public static void Init(String APPID,String APPKEY) {
		OperatorId = getMobileType(SDKActivity.actInstance);
		// The switch runs later on the UI thread, so Init returns before the SDK is set up; Unity
		// learns the outcome only through OnInitResult.
		SDKActivity.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
				switch (OperatorId) {
					
				case 1:
					initMM(APPID,APPKEY);
					break;
				case 2:
					// the Unicom SDK is initialised in SDKApplication
					break;
				case 3:
					EgamePay.init(SDKActivity.actInstance);
					break;
				default:
					// Reached when getMobileType returned 0 (no operator readable), which Unity
					// receives as an init failure.
					UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", "2");
					break;
				}
				}catch(Exception e)
				{
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", "2");
				}
			}
		});
	}

	private static void initMM(final String APPID,final String APPKEY) {
		mListener = new OnPurchaseListener() {
			// 初期化完了イベント
			@Override
			public void onInitFinish(int code) {
				// Only code 100 counts as a successful init; every other code becomes "2".
				if (code == 100) {
					UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", "1");
				} else {
					UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", "2");
				}
			}

			// 購入処理完了
			@Override
			public void onBillingFinish(int code, HashMap arg1) {

				// Three codes, 102, 104 and 1001, count as a completed purchase; any other code is
				// reported as failure "2".
				if (code == 102
				|| code == 104
				|| code == 1001
				) {
					UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "1");
				} else {
					UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "2");
				}
			}

			// 解約処理完了
			@Override
			public void onUnsubscribeFinish(int code) {
			}

			// Query処理完了
			@Override
			public void onQueryFinish(int code, HashMap arg1) {
			}

			@Override
			public void onBeforeDownload() {
			}

			@Override
			public void onBeforeApply() {
			}

			@Override
			public void onAfterDownload() {
			}

			@Override
			public void onAfterApply() {
			}
		};
		// The app info has to be set before init is called on the same Purchase instance.
		Purchase.getInstance().setAppInfo(APPID, APPKEY,
				1);
		 Purchase.getInstance().init(SDKActivity.actInstance, mListener);
	}

	/**
	 * Returns 0 if the operator string is empty or any exception is thrown while reading it. For
	 * example, "46006" gives 2, "46001" gives 1, and any other non-empty code also falls to 1.
	 */
	public static int getMobileType(Context context) {

		// 1 selects MM billing, 2 Unicom billing, 0 when the SIM reports no operator
		int mobileType = 0;
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telManager.getSimOperator();
			if (operator.length() > 0) {
				if (operator.equals("46000") || operator.equals("46002")
						|| operator.equals("46007") || operator.equals("46001"))
					mobileType = 1;
				else if (operator.equals("46006"))
					mobileType = 2;
				else
					mobileType = 1;
			}
		} catch (Exception e) {

		}
		return mobileType;
	}
	/**
	 * Starts a purchase for the given product name on the UI thread, using the SDK that Init
	 * selected; the result arrives later as OnPayResult.
	 */
	public static void DoBilling(final String payName)
	{
		SDKActivity.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
				switch (OperatorId) {
					
				case 1:
					DoBilling_MM(payName);
					break;
				case 2:
					DoBilling_LT(payName);
					break;
				case 3:
					DoBilling_DX(payName);
					break;
				// OperatorId 0, or -1 when Init was never called, falls back to the MM path.
				default:
					DoBilling_MM(payName);
					break;
				}
				}catch(Exception e)
				{
					e.printStackTrace();
					// Only exceptions thrown while the order is being started land here; they are
					// reported to Unity as a failed payment.
					UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "2");
				}
			}
		});
	}
	private static void DoBilling_MM(final String payName)
	{
		Purchase.getInstance().order(SDKActivity.actInstance, payName, mListener);
	}
	private static void DoBilling_LT(final String payName)
	{
				Utils.getInstances().pay(SDKActivity.actInstance, payName, new Utils.UnipayPayResultListener() {
                      @Override
                      public void PayResult(String transactionId, int resultCode, int appId, String desc) {
                           // Forwards the SDK's numeric result code as a decimal string, not
                           // mapped to the "1"/"2" convention the other paths use.
                           UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult",""+resultCode);
                      } 
                 }); 
	}
	private static void DoBilling_DX(final String payName) {
		HashMap<String, String> tradeInfo = new HashMap<String, String>();
        // The product name is sent under the "toolsAlias" key of the trade info map.
        tradeInfo.put("toolsAlias", payName);
        // The three callbacks below map success, failure and cancel to "1", "2" and "3".
        EgamePay.pay(SDKActivity.actInstance, tradeInfo, new EgamePayListener() {

            @Override
            public void paySuccess(Map<String, String> params) {
            	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "1");
            }

            @Override
            public void payFailed(Map<String, String> params, int errorInt) {
            	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "2");
            }

            @Override
            public void payCancel(Map<String, String> params) {
            	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "3");
            }
        });
	}
}
