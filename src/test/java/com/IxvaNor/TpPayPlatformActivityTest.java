/*
 * Robolectric tests of the pay path against a StubServer rooted in a temporary folder. One test
 * follows the engine's pay request into TpPayPlatformActivity, through the card form to a paid
 * result and the engine callback. The other covers UnionPay, which asks to install its plugin and
 * reports a network failure once the server is down. tearDown stops the server and clears the
 * static PayApi.paid, so later tests start unpaid.
 */
package com.IxvaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioButton;

import com.crystal.geart3d.GameScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PayApi;
import stubserver.StubServer;
import testsupport.TestHost;

/** The game's pay request through the platform to the engine's callback; UnionPay. */
@RunWith(RobolectricTestRunner.class)
public class TpPayPlatformActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestHost.startServer(tmp.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
		PayApi.paid = false;
	}

	@Test
	public void gamePayPaidReachesEngine() throws Exception {
		final GameScreen g = new GameScreen();
		// The engine asks for 30.6 on the GL thread, and the callback checked below carries 30,
		// with the fraction dropped.
		g.onGl(() -> g.engine.PayInDownJoyWindow(30.6f));
		// The platform activity starts asynchronously, so the test polls for up to 10 seconds
		// instead of checking at once.
		TestHost.waitFor(() -> shadowOf(g.activity).peekNextStartedActivity() != null, 10000);
		Intent intent = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(TpPayPlatformActivity.class.getName(), intent.getComponent().getClassName());
		TpPayPlatformActivity platform = Robolectric.buildActivity(TpPayPlatformActivity.class, intent).setup().get();
		// This reuses TpYeePayActivityTest's helper to tap the card-payment button, which opens
		// the card form.
		TpYeePayActivityTest.click(platform, "充值卡支付");
		TpYeePayActivity form = Robolectric.buildActivity(TpYeePayActivity.class, shadowOf(platform).getNextStartedActivity()).setup().get();
		// For 30, the form opens with radioButton3 already checked.
		assertTrue(((RadioButton) form.findViewById(R.id.radioButton3)).isChecked());

		// Setting the flag makes the server answer this payment as paid.
		PayApi.paid = true;
		TpYeePayActivityTest.submit(form, "1234567890123", "654321");
		assertEquals("您的订单提交已经成功,请稍等1-2分钟,充值金额即会到账.", ShadowToast.getTextOfLatestToast());
		// A paid result closes the platform as well.
		assertTrue(platform.isFinishing());
		// The engine receives the order id that TpSSO holds, together with the whole amount 30.
		assertEquals("nativePayCallback(" + TpSSO.GetInstance().getStrOrderId() + ", 30)", g.engineCall("nativePayCallback("));
	}

	@Test
	public void unionPayTnThenInstallPromptOrNetworkError() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TpPayPlatformActivity.class).putExtra("Money", 30);
		TpPayPlatformActivity platform = Robolectric.buildActivity(TpPayPlatformActivity.class, intent).setup().get();
		TpYeePayActivityTest.click(platform, "银联支付");
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The first UnionPay tap reaches the install prompt.
		assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(prompt).getMessage().toString());
		// The tn passed to startPay is the order id followed by 0030 for the 30 being paid.
		String tn = TpSSO.GetInstance().getStrOrderId() + "0030";
		assertTrue(ShadowLog.getLogsForTag("UPPayAssistEx").stream().anyMatch(l -> l.msg.startsWith("startPay tn=" + tn + " ")));

		// With the server stopped, the second tap cannot fetch a tn.
		server.stop();
		TpYeePayActivityTest.click(platform, "银联支付");
		// The test waits for a dialog other than the install prompt, which here is the network
		// error.
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt, 10000);
		assertEquals("网络连接失败,请重试!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
