/*
 * Lets tests set the phone's SIM through Robolectric's TelephonyManager shadow, and read back what
 * the UnityPlayer stub logged.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The phone's and Unity's part for the tests and the example. */
public class UnityHost {
	/** Puts in a SIM of this operator (its IMSI starts with the code); null or "" takes it out. */
	public static void insertSim(String operator) {
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		boolean none = operator == null || operator.isEmpty();
		shadowOf(phone).setSimOperator(none ? "" : operator);
		// The IMSI is the code plus ten digits, so "46000" gives 460000123456789.
		shadowOf(phone).setSubscriberId(none ? null : operator + "0123456789");
	}

	/** Every message that reached Unity, as "gameObject method message". */
	public static List<String> messages() {
		List<String> messages = new ArrayList<String>();
		// Reads Robolectric's log records in the order they were sent. ShadowLog is cleared
		// between tests, so each test sees only its own messages.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			messages.add(item.msg);
		return messages;
	}
}
