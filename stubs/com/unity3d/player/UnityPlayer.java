// Stand-in for the Unity engine's UnityPlayer: the engine is not here, so each message meant for a
// game object is logged under the tag "Unity", where the host (ShadowLog in tests) reads it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs; Unity itself calls the method.
		Log.i(TAG, gameObject + " " + method + " " + message);
	}
}
