/*
 * Checks the junglerunner bridge, ChargingSDK, against the stub billing services: which SIM picks
 * which service, and what each result sends to Unity's _GlobalNode. Each test launches SDKActivity
 * first, then inserts a SIM before calling Init. Every stub answer falls back to failure after one
 * payment.
 */
package com.elvario.junglerunner.mm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.unicom.dcLoader.Utils;

import host.UnityHost;

import java.util.Arrays;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargingSDKTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void launch() {
		Robolectric.buildActivity(SDKActivity.class).setup();
	}

	private void init(String sim) {
		UnityHost.insertSim(sim);
		ChargingSDK.Init("300008", "KEY");
	}

	@Test
	public void initReportsMMResultThenEnd() {
		init("46000");
		// MM's init code 100 is passed through and followed by a second, closing message, so Unity
		// gets two init messages.
		assertEquals(Arrays.asList("_GlobalNode OnInitResult 初始化结果：100", "_GlobalNode OnInitResult 初始化结束。"),
				UnityHost.messages());
	}

	@Test
	public void doBillingThroughMMReportsPaid() {
		init("46000");
		Purchase.getInstance().payNext(Purchase.ORDER_OK);
		ChargingSDK.DoBilling("30000800000101");
		// Index 2, because the two init messages come first.
		assertEquals("_GlobalNode OnPayResult 1", UnityHost.messages().get(2));
	}

	@Test
	public void getMobileTypeBySimThenImsi() {
		int[] expected = { 2, 3, 1, 1 };
		String[] sims = { "46001", "46003", "31026", "" };
		for (int i = 0; i < sims.length; i++) {
			UnityHost.insertSim(sims[i]);
			assertEquals(sims[i], expected[i], ChargingSDK.getMobileType(app));
		}
		// The empty SIM leaves no operator code, so the IMSI prefix decides, and 46011 gives 3.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460110123456789");
		assertEquals(3, ChargingSDK.getMobileType(app));
	}

	@Test
	public void doBillingAnswers() {
		init("46000");
		ChargingSDK.DoBilling("unpaid");
		init("46006");
		Utils.getInstances().payNext(Utils.PAY_CANCEL);
		ChargingSDK.DoBilling("unicom");
		init("46003");
		EgamePay.payNext(EgamePay.Answer.SUCCESS);
		ChargingSDK.DoBilling("egame");
		EgamePay.payNext(EgamePay.Answer.CANCEL);
		ChargingSDK.DoBilling("egame");
		ChargingSDK.DoBilling("egame");
		// Traced: MM's unpaid 401 gives 2, and Unicom's cancel code passes through unchanged.
		// Egame gives 1, then 3, then 2 on the third call, whose answer has fallen back to
		// failure. Only pay results are compared, since the Init calls add their own messages.
		assertEquals(Arrays.asList("_GlobalNode OnPayResult 2", "_GlobalNode OnPayResult " + Utils.PAY_CANCEL,
				"_GlobalNode OnPayResult 1", "_GlobalNode OnPayResult 3", "_GlobalNode OnPayResult 2"),
				UnityHost.messages().stream().filter(m -> m.contains("OnPayResult")).toList());
	}
}
