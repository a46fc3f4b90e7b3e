/*
 * Robolectric tests of TpYeePayActivity, the card form opened from TpPayPlatformActivity, against
 * a StubServer that reports payments as unpaid by default. The static helpers click and submit are
 * shared with the platform test, and each idles the main looper so posted work finishes before the
 * asserts. One test walks through empty input, no network, an unpaid result and both ways of
 * cancelling. The other captures the parameters sent over https to check the amount, card type,
 * card data and distinct order ids.
 */
package com.IxvaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.TestHost;

/** The card form the pay platform opens, against the pay server stand-in (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class TpYeePayActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;
	/**
	 * The platform is kept so a test can check that it stays open after the form finishes.
	 */
	private TpPayPlatformActivity platform;

	@Before
	public void setUp() throws Exception {
		server = TestHost.startServer(tmp.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The pay platform for money, and the card form its 充值卡支付 opens. */
	private TpYeePayActivity cardForm(int money) {
		// The platform is built with the amount in the Money extra, as the engine's pay call sends
		// it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TpPayPlatformActivity.class).putExtra("Money", money);
		platform = Robolectric.buildActivity(TpPayPlatformActivity.class, intent).setup().get();
		click(platform, "充值卡支付");
		// The form is built from the intent the platform started, so it sees the platform's
		// extras.
		return Robolectric.buildActivity(TpYeePayActivity.class, shadowOf(platform).getNextStartedActivity()).setup().get();
	}

	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText searches the whole window by visible text; the first match is tapped,
		// and get(0) throws if nothing matches.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Idling runs whatever the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void submit(TpYeePayActivity form, String cardNo, String cardPwd) {
		((EditText) form.findViewById(R.id.editText2)).setText(cardNo);
		((EditText) form.findViewById(R.id.editText3)).setText(cardPwd);
		// button1 submits the form.
		form.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cardFormUnpaidAndBack() {
		TpYeePayActivity form = cardForm(30);
		assertTrue(((RadioButton) form.findViewById(R.id.radioButton3)).isChecked());
		// The card-type spinner offers 15 entries.
		assertEquals(15, ((Spinner) form.findViewById(R.id.spinner1)).getCount());
		// Empty card number and password are rejected with a toast before anything is sent.
		submit(form, "", "");
		assertEquals("账号密码不能为空.", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the form see the device as offline; the saved network info
		// is restored below.
		shadowOf(cm).setActiveNetworkInfo(null);
		submit(form, "1234567890123", "654321");
		assertEquals("网络异常,请检查网络状态", ShadowToast.getTextOfLatestToast());
		// A network error keeps the form open for another try.
		assertFalse(form.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(network);
		submit(form, "1234567890123", "654321");
		assertEquals("您的订单提交尚未未成功,请稍后再试,或者选用其他支付方式支付.", ShadowToast.getTextOfLatestToast());
		// An unpaid answer closes the form but leaves the platform open.
		assertTrue(form.isFinishing());
		assertFalse(platform.isFinishing());

		form = cardForm(30);
		// button2 cancels with a toast, and the back key below must give the same toast.
		form.findViewById(R.id.button2).performClick();
		assertEquals("你已经取消了此笔订单支付,如需购买,请重新支付.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// The toast is reset so that the back-key check cannot pass on the cancel button's
		// leftover toast.
		ShadowToast.reset();
		form = cardForm(30);
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("你已经取消了此笔订单支付,如需购买,请重新支付.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertFalse(platform.isFinishing());
	}

	/** The amount sent: the requested one, 100 when it is not offered, the one tapped; each payment a new order. */
	@Test
	public void amountAndOrderSent() throws Exception {
		final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
		// card data goes over https: no plain http server answers
		server.stop();
		server = new StubServer(tmp.getRoot());
		// The server serves https on 443 with the keystore named by the stub.keystore property.
		server.start(0, 443, new File(System.getProperty("stub.keystore")));
		// Every request to the card endpoint has its parameters recorded in sent, in submit order.
		server.handle("api.shop-backend.example/yeepay/req.php", (s, host, p) -> {
			sent.add(p);
			return null;
		});
		// 50 is offered as an amount, so it is sent as is, with JUNNET as the default card type.
		submit(cardForm(50), "1234567890123", "654321");
		TpYeePayActivity form = cardForm(6);
		// 6 is not offered, so radioButton5 is preselected and 100 is sent.
		assertTrue(((RadioButton) form.findViewById(R.id.radioButton5)).isChecked());
		((Spinner) form.findViewById(R.id.spinner1)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		submit(form, "1234567890123", "654321");
		form = cardForm(6);
		// Tapping radioButton7 picks the amount, which is 300 in the third request.
		form.findViewById(R.id.radioButton7).performClick();
		submit(form, "1234567890123", "654321");

		assertEquals("50", sent.get(0).get("p3_Amt"));
		assertEquals("JUNNET", sent.get(0).get("pd_FrpId"));
		assertEquals("100", sent.get(1).get("p3_Amt"));
		assertEquals("SZX", sent.get(1).get("pd_FrpId"));
		assertEquals("300", sent.get(2).get("p3_Amt"));
		assertEquals("1234567890123", sent.get(2).get("pa8_cardNo"));
		assertEquals("654321", sent.get(2).get("pa9_cardPwd"));
		// Each payment gets a new order id, so neighbouring requests differ.
		assertNotEquals(sent.get(0).get("p2_Order"), sent.get(1).get("p2_Order"));
		assertNotEquals(sent.get(1).get("p2_Order"), sent.get(2).get("p2_Order"));
	}
}
