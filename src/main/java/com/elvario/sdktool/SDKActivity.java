/*
 * Unity activity that publishes its live instance in a static field so ChargingSDK can reach it.
 */
package com.elvario.sdktool;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class SDKActivity extends UnityPlayerNativeActivity{
	public static SDKActivity actInstance;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   actInstance = this;
        }
}
