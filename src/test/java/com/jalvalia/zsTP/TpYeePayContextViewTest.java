/*
 * Lays the card form over a plain Activity, enters a 13-digit card number and submits it to the
 * local server started under the temporary folder. The reply must appear both as a toast and at
 * the end of an alert's message. The test then clicks the form's sibling view, which must detach
 * the form and remove its field from the activity.
 */
package com.jalvalia.zsTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.TestHost;

/** The card form laid over an activity, sent to the https pay host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TpYeePayContextViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void overlayFormSubmitAndClose() throws Exception {
		// Stopped in finally, so a failed assertion does not leave the server running.
		StubServer server = TestHost.startServer(tmp.getRoot());
		try {
			Activity a = Robolectric.setupActivity(Activity.class);
			new TpYeePayContextView().ShowInApp(a);
			EditText card = (EditText) a.findViewById(R.id.editText2);
			card.setText("1234567890123");
			a.findViewById(R.id.button1).performClick();
			// Idling the main looper delivers the submit's result before the toast and dialog are
			// read.
			shadowOf(Looper.getMainLooper()).idle();

			String answer = ShadowToast.getTextOfLatestToast();
			// The order number must be exactly 17 digits; the amount is expected as 0.1, pd_FrpId
			// empty and the card number echoed back.
			assertTrue(answer, answer.matches("r1_Code=-1&p2_Order=\\d{17}&p3_Amt=0.1&pd_FrpId=&pa8_cardNo=1234567890123"));
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(answer));

			View form = (View) card.getParent();
			((ViewGroup) form.getParent()).getChildAt(1).performClick();
			assertNull(form.getParent());
			assertNull(a.findViewById(R.id.editText2));
		} finally {
			server.stop();
		}
	}
}
