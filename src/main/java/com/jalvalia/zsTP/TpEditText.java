/*
 * EditText whose onKeyDown skips all default handling and reports every key press as consumed.
 */
package com.jalvalia.zsTP;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class TpEditText extends EditText {

	public TpEditText(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

}
