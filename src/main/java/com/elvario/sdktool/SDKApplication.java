/*
 * Application class that starts the Unicom SDK at process start, before any activity exists, and
 * reports its result to Unity as OnInitResult.
 */
package com.elvario.sdktool;

import android.app.Application;

import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;

public class SDKApplication extends Application {
	@Override
    public void onCreate() {
		super.onCreate();
		
		// Only operator type 2 gets this init; ChargingSDK.Init skips that case.
		if (ChargingSDK.getMobileType(this) == 2) {
			Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
				@Override
				public void PayResult(String transactionId, int resultCode, int appId, String desc) {
					UnityPlayer.UnitySendMessage("_GlobalNode", "OnInitResult", ""+resultCode);
				}
			});
		}
	}
}
