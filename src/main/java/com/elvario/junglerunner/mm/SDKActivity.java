/*
 * Unity host activity that stores itself in actInstance on creation, giving ChargingSDK a Context
 * and a UI thread.
 */
package com.elvario.junglerunner.mm;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class SDKActivity extends UnityPlayerNativeActivity
{
	public static SDKActivity actInstance;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		actInstance = this;
	}
}
