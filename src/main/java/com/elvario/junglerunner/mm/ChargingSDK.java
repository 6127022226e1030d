/*
 * Routes in-app payments from a Unity game to one of three billing SDKs, chosen once by the SIM's
 * operator type. Init must run before DoBilling, because it sets OperatorId and, for type 1, the
 * shared mListener that DoBilling_MM reuses. Both public entry points post their work to the UI
 * thread of SDKActivity.actInstance, so that activity must already have been created. Every
 * outcome goes back to Unity as a message to "_GlobalNode": OnInitResult after setup, and
 * OnPayResult with a result string for each payment.
 */
package com.elvario.junglerunner.mm;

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

public class ChargingSDK
{
	/**
	 * Any value other than 2 or 3 takes the type 1 path in both switches.
	 */
	public static int OperatorId = 1; //电信类型. 1:移动 2:联通 3:电信
	public static OnPurchaseListener mListener;
	
	public static void Init(final String APPID, final String APPKEY)
	{
		// Detected on the calling thread before posting, so OperatorId is already set when the
		// runnable reads it.
		OperatorId = getMobileType(SDKActivity.actInstance);

		SDKActivity.actInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				switch (OperatorId)
				{
					case 1: initMM(APPID, APPKEY); break;
					// The type 2 init listener ignores every result it receives.
					case 2: Utils.getInstances().initSDK(SDKActivity.actInstance, new Utils.UnipayPayResultListener()
					{
						public void PayResult(String transactionId, int resultCode, int appId, String desc) {}}); break;
					case 3: EgamePay.init(SDKActivity.actInstance); break;
					default: initMM(APPID, APPKEY); break;
				}
				// Sent as soon as the init call returns; for type 1, Unity may get a second
				// OnInitResult later from onInitFinish carrying the actual code.
				UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", "初始化结束。");
			}
		});
	}
	
	static void initMM(String APPID, String APPKEY)
	{
		// Stored statically because DoBilling_MM passes this same listener with every order, so
		// all type 1 payments report through onBillingFinish.
		mListener = new OnPurchaseListener()
		{	        
			@Override
	        public void onAfterApply() {}

	        @Override
	        public void onAfterDownload() {}

	        @Override
	        public void onBeforeApply() {}

	        @Override
	        public void onBeforeDownload() {}

	        @SuppressWarnings("rawtypes")
			@Override
	        public void onBillingFinish(int code, HashMap result)
	        {
	        	// 102, 104 and 1001 are reported as a successful payment
	        	if (code == 102 || code == 104 || code == 1001)
	        	{
	        		UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "1");
				}
	        	else
				{
	        		// Every other code is reported as "2"; unlike DoBilling_DX, this path has no
	        		// separate "3" for a cancel.
	        		UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "2");
				}
	        }

	        @Override
	        public void onInitFinish(int code)
	        {
				UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", "初始化结果：" + code);
	        }

	        @SuppressWarnings("rawtypes")
			@Override
	        public void onQueryFinish(int code, HashMap result) {}

	        @Override
	        public void onUnsubscribeFinish(int code) {}
		};
		
		// Each step has its own try, so a failing setAppInfo still lets init run. Errors are only
		// printed and are never sent to Unity.
		try
		{
			Purchase.getInstance().setAppInfo(APPID, APPKEY, 1);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		try
		{
			Purchase.getInstance().init(SDKActivity.actInstance, mListener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void DoBilling(final String order)
	{
		SDKActivity.actInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
		        try
				{
		        	switch (OperatorId)
					{
						case 1: DoBilling_MM(order); break;
						case 2: DoBilling_LT(order); break;
						case 3: DoBilling_DX(order); break;
						default: DoBilling_MM(order); break;
					}
		        }
		        catch(Exception e)
		        {
		            // If an SDK call throws here, Unity receives no OnPayResult for that order.
		            e.printStackTrace();
		        }
		    }
		});
	}
	
	private static void DoBilling_MM(String order)
	{
		Purchase.getInstance().order(SDKActivity.actInstance, order, mListener);
	}
	
	private static void DoBilling_DX(String order)
	{
		HashMap<String, String> payParams=new HashMap<String, String>();
		// The order string is passed as the toolsAlias parameter.
		payParams.put("toolsAlias", order); // 上游提供的toolsAlias

		EgamePay.pay(SDKActivity.actInstance, payParams, new EgamePayListener()
		{
		    public void paySuccess(Map<String, String> params)
		    {
		    	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "1");
		    }

		    public void payFailed(Map<String, String> params, int errorInt)
		    {
		    	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "2");
		    }
		    
		    public void payCancel(Map<String, String> params)
		    {
		    	// "3" marks a cancel, distinct from "2" for a failure.
		    	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "3");
		    }
		});
	}
	
	private static void DoBilling_LT(String order)
	{
		Utils.getInstances().pay(SDKActivity.actInstance, order, new Utils.UnipayPayResultListener()
		{
			@Override
			public void PayResult(String transactionId, int resultCode, int appId, String desc)
			{
	        	// Forwards the raw result code as a decimal string, so type 2 results are not
	        	// mapped onto the "1"/"2"/"3" values the other paths send.
	        	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", resultCode + "");
			}
		});
	}
	
	//获取运营商类型
	public static int getMobileType(Context context)
	{
		// 0 means undetermined. The method never returns 0, because every unmatched path ends as
		// 1.
		int mobileType = 0;
		try
		{
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telManager.getSimOperator();
			// The SIM operator code is matched exactly. Any non-empty unknown code maps to 1,
			// which also makes the IMSI check below skip.
			if (operator.length() > 0)
			{
				if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
				{//中国移动
					mobileType = 1;
				}
				else if(operator.equals("46001") || operator.equals("46006"))
				{//中国联通
					mobileType = 2;
				}
				else if(operator.equals("46003") || operator.equals("46005")|| operator.equals("46011"))
				{//中国电信
					mobileType = 3;
				}
				else
				{
					mobileType = 1;
				}
			}
			// Consulted only when the operator code was empty, and matched by prefix; for example,
			// an IMSI starting "46001" gives 2.
			String imsi = telManager.getSubscriberId();
			if(imsi.length() > 0 && mobileType == 0)
			{
				if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
				{//中国移动
					mobileType = 1;
				}
				else if(imsi.startsWith("46001") || imsi.startsWith("46006"))
				{//中国联通
					mobileType = 2;
				}
				else if(imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011"))
				{//中国电信
					mobileType = 3;
				}
				else
				{
					mobileType = 1;
				}
			}
		}
		catch(Exception e)
		{
			// Any exception while reading the SIM, including one from a null string, falls back to
			// 1.
			mobileType = 1;
		}
		// Reached when both the operator code and the IMSI were empty.
		if(mobileType == 0)
		{
			mobileType = 1;
		}
		return mobileType;
	}
}
