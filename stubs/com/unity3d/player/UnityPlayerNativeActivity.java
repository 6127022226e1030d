// Stand-in for the Unity engine's native activity: a plain Activity, as no engine runs here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Starts no Unity player.
 */
public class UnityPlayerNativeActivity extends Activity {
}
