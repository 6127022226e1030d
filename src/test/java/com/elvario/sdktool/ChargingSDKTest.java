/*
 * Checks the sdktool bridge. The application initialises Unicom at launch, Init handles MM and
 * reports failures, and DoBilling routes by the static OperatorId. Unity's _GlobalNode gets 1 for
 * a payment or a good init, 2 for a failure, and Unicom's own codes unchanged.
 */
package com.elvario.sdktool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.egame.terminal.paysdk.EgamePay;

import host.UnityHost;

import com.unicom.dcLoader.Utils;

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

	private void init(String sim, String appKey) {
		UnityHost.insertSim(sim);
		ChargingSDK.Init("300008", appKey);
	}

	@Test
	public void launchOnUnicomSimInitialisesUnicom() {
		assertTrue(app instanceof SDKApplication);
		UnityHost.insertSim("46006");
		// Robolectric created the app before the SIM went in, and the single message shows that
		// launch reported nothing. This second onCreate reports Utils.INIT_OK.
		app.onCreate();
		assertEquals(Arrays.asList("_GlobalNode OnInitResult " + Utils.INIT_OK), UnityHost.messages());
	}

	@Test
	public void initOnMobileSimInitialisesMM() {
		init("46000", "KEY");
		assertEquals(1, ChargingSDK.OperatorId);
		// Unlike the junglerunner bridge, MM's 100 reaches Unity as 1, with no closing message.
		assertEquals(Arrays.asList("_GlobalNode OnInitResult 1"), UnityHost.messages());
	}

	@Test
	public void doBillingThroughMMReportsPaid() {
		init("46000", "KEY");
		Purchase.getInstance().payNext(Purchase.ORDER_OK);
		ChargingSDK.DoBilling("30000800000101");
		assertEquals("_GlobalNode OnPayResult 1", UnityHost.messages().get(1));
	}

	@Test
	public void getMobileTypeByOperator() {
		// An unmatched code gives 1 but no SIM gives 0, where the junglerunner bridge gives 1 for
		// both.
		int[] expected = { 1, 2, 1, 0 };
		String[] sims = { "46001", "46006", "31026", "" };
		for (int i = 0; i < sims.length; i++) {
			UnityHost.insertSim(sims[i]);
			assertEquals(sims[i], expected[i], ChargingSDK.getMobileType(app));
		}
	}

	@Test
	public void initFailuresReportTwo() {
		init("", "KEY");
		init("46000", "");
		init("46006", "KEY");
		// No SIM and an empty key each give 2. Init on a Unicom SIM sends nothing, as Unicom's
		// init is left to the application's launch.
		assertEquals(Arrays.asList("_GlobalNode OnInitResult 2", "_GlobalNode OnInitResult 2"), UnityHost.messages());
	}

	@Test
	public void doBillingAnswers() {
		// Reset so the first DoBilling runs with no operator and no listener, whatever earlier
		// tests left in these static fields.
		ChargingSDK.OperatorId = -1;
		ChargingSDK.mListener = null;
		ChargingSDK.DoBilling("before init");
		init("46000", "KEY");
		ChargingSDK.DoBilling("unpaid");
		init("46006", "KEY");
		Utils.getInstances().payNext(Utils.PAY_CANCEL);
		ChargingSDK.DoBilling("unicom");
		// Set directly, so Egame is reached through OperatorId 3 without any Init.
		ChargingSDK.OperatorId = 3;
		EgamePay.payNext(EgamePay.Answer.SUCCESS);
		ChargingSDK.DoBilling("egame");
		EgamePay.payNext(EgamePay.Answer.CANCEL);
		ChargingSDK.DoBilling("egame");
		ChargingSDK.DoBilling("egame");
		assertEquals(Arrays.asList("_GlobalNode OnPayResult 2", "_GlobalNode OnInitResult 1", "_GlobalNode OnPayResult 2",
				"_GlobalNode OnPayResult " + Utils.PAY_CANCEL, "_GlobalNode OnPayResult 1", "_GlobalNode OnPayResult 3",
				"_GlobalNode OnPayResult 2"), UnityHost.messages());
	}
}
