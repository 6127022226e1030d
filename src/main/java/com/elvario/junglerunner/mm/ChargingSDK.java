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
	public static int OperatorId = 1; //电信类型. 1:移动 2:联通 3:电信
	public static OnPurchaseListener mListener;
	
	public static void Init(final String APPID, final String APPKEY)
	{
		OperatorId = getMobileType(SDKActivity.actInstance);

		SDKActivity.actInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				switch (OperatorId)
				{
					case 1: initMM(APPID, APPKEY); break;
					case 2: Utils.getInstances().initSDK(SDKActivity.actInstance, new Utils.UnipayPayResultListener()
					{
						public void PayResult(String arg0, int arg1, int arg2, String arg3) {}}); break;
					case 3: EgamePay.init(SDKActivity.actInstance); break;
					default: initMM(APPID, APPKEY); break;
				}
				UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", "初始化结束。");
			}
		});
	}
	
	static void initMM(String APPID, String APPKEY)
	{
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
	        public void onBillingFinish(int arg0, HashMap arg1)
	        {
	        	// 102, 104 and 1001 are reported as a successful payment
	        	if (arg0 == 102 || arg0 == 104 || arg0 == 1001)
	        	{
	        		UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "1");
				}
	        	else
				{
	        		UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "2");
				}
	        }

	        @SuppressWarnings("rawtypes")
			@Override
	        public void onInitFinish(int code)
	        {
				UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", "初始化结果：" + code);
	        }

	        @SuppressWarnings("rawtypes")
			@Override
	        public void onQueryFinish(int arg0, HashMap arg1) {}

	        @Override
	        public void onUnsubscribeFinish(int arg0) {}
		};
		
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
		    	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", "3");
		    }
		});
	}
	
	private static void DoBilling_LT(String order)
	{
		Utils.getInstances().pay(SDKActivity.actInstance, order, new Utils.UnipayPayResultListener()
		{
			@Override
			public void PayResult(String arg0, int flag, int arg2, String arg3)
			{
	        	UnityPlayer.UnitySendMessage("_GlobalNode", "OnPayResult", flag + "");
			}
		});
	}
	
	//获取运营商类型
	public static int getMobileType(Context mContext)
	{
		int phoneType = 0;
		try
		{
			TelephonyManager iPhoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String iNumeric = iPhoneManager.getSimOperator();
			if (iNumeric.length() > 0)
			{
				if (iNumeric.equals("46000") || iNumeric.equals("46002") || iNumeric.equals("46007"))
				{//中国移动
					phoneType = 1;
				}
				else if(iNumeric.equals("46001") || iNumeric.equals("46006"))
				{//中国联通
					phoneType = 2;
				}
				else if(iNumeric.equals("46003") || iNumeric.equals("46005")|| iNumeric.equals("46011"))
				{//中国电信
					phoneType = 3;
				}
				else
				{
					phoneType = 1;
				}
			}
			String imsi = iPhoneManager.getSubscriberId();
			if(imsi.length() > 0 && phoneType == 0)
			{
				if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
				{//中国移动
					phoneType = 1;
				}
				else if(imsi.startsWith("46001") || imsi.startsWith("46006"))
				{//中国联通
					phoneType = 2;
				}
				else if(imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011"))
				{//中国电信
					phoneType = 3;
				}
				else
				{
					phoneType = 1;
				}
			}
		}
		catch(Exception e)
		{
			phoneType = 1;
		}
		if(phoneType == 0)
		{
			phoneType = 1;
		}
		return phoneType;
	}
}
