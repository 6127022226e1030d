// Stand-in for the Telecom (Egame) billing service, which can't be reached here. A payment fails
// (unpaid, or no "toolsAlias") unless a test's own call to payNext says otherwise.
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

public class EgamePay {
	public enum Answer { FAILED, SUCCESS, CANCEL }
	public static final int ERROR_UNPAID = -1, ERROR_NO_ALIAS = -2;
	private static Answer next = Answer.FAILED;

	/**
	 * Does nothing in this stub, whereas the real init prepares the SDK.
	 */
	public static void init(Context context) {
	}

	/** Answers the next payment this way once; for tests. */
	public static void payNext(Answer answer) {
		next = answer;
	}

	public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
		Answer answer = next;
		next = Answer.FAILED;
		String alias = params.get("toolsAlias");
		if (alias == null || alias.isEmpty())
			listener.payFailed(params, ERROR_NO_ALIAS);
		else if (answer == Answer.SUCCESS)
			listener.paySuccess(params);
		else if (answer == Answer.CANCEL)
			listener.payCancel(params);
		else
			listener.payFailed(params, ERROR_UNPAID);
	}
}
