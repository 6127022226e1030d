/*
 * Loads the plugin's classes by name, so one run can drive either bridge package. It calls the
 * static Init and DoBilling by reflection, with a null target.
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the phone's and Unity's part for one bridge: launches on the SIM given, calls ChargingSDK's
 * Init and then DoBilling for each pay code by name, as Unity does, and prints what reached Unity.
 * -Dplugin (default com.elvario.sdktool), -Dsim, -Dappid, -Dappkey, -Dpay (comma-separated).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		String plugin = System.getProperty("plugin", "com.elvario.sdktool");
		UnityHost.insertSim(System.getProperty("sim", ""));
		// Called again because Robolectric created the app before the SIM went in, and the sdktool
		// application initialises Unicom only at launch.
		RuntimeEnvironment.getApplication().onCreate();
		Robolectric.buildActivity((Class<Activity>) Class.forName(plugin + ".SDKActivity")).setup();
		Class<?> sdk = Class.forName(plugin + ".ChargingSDK");
		sdk.getMethod("Init", String.class, String.class).invoke(null, System.getProperty("appid", ""),
				System.getProperty("appkey", ""));
		// An unset -Dpay gives one empty string, which is skipped here.
		for (String payCode : System.getProperty("pay", "").split(","))
			if (!payCode.isEmpty())
				sdk.getMethod("DoBilling", String.class).invoke(null, payCode);
		for (String message : UnityHost.messages())
			System.out.println("Unity received: " + message);
	}
}
