/*
 * Runs engine requests as Messages on the thread whose looper this handler was created on. Each
 * message's what is a MESSAGE ordinal, and its Bundle, obj or arg1 carry the arguments. Text
 * fields and pickers are kept in maps by the engine's key and laid over the GL view in the
 * RelativeLayout with absolute margins; one web view is held at a time. The GL thread reads field
 * and picker state through ask, which posts a question here and blocks until it is answered.
 * Results for the engine (clipboard, login, version check) go back through m_view.queueEvent so
 * they run on the GL thread.
 */
package com.crystal.geart3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.IxvaNor.TpPayPlatformActivity;
import com.IxvaNor.TpSSO;
import com.example.gameplatform.PlatformAccount;
import com.jalvalia.zsTP.GameGlobalVar;
import com.jalvalia.zsTP.TpEditText;
import com.jalvalia.zsTP.TpInputContext;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Carries out on the UI thread what GTNativeInterface asks for: text fields, pickers and the web
 * view laid over the GL view, dialogs, and the platform's services. What goes back to the engine
 * is queued on the GL thread.
 */
public class GTActivityHandler extends Handler {
	/**
	 * msg.what is an index into values(), so senders must use this exact order; inserting or
	 * reordering a constant shifts every later message.
	 */
	public enum MESSAGE {
		MESSAGE_POP_ALERT_VIEW,
		MESSAGE_TEXT_FIELD_CREATE_ONLY,
		MESSAGE_TEXT_FIELD_SET_RECT,
		MESSAGE_TEXT_FIELD_CAN_CREATE,
		MESSAGE_TEXT_FIELD_CREATE,
		MESSAGE_TEXT_FIELD_RELEASE,
		MESSAGE_TEXT_FIELD_HIDE,
		MESSAGE_TEXT_FIELD_EDIT,
		MESSAGE_TEXT_FIELD_SET_TEXT_COLOR,
		MESSAGE_TEXT_FIELD_SET_BACKGROUND_COLOR,
		MESSAGE_TEXT_FIELD_SET_FONT_SIZE,
		MESSAGE_TEXT_FIELD_SET_TEXT,
		MESSAGE_TEXT_FIELD_SET_POSITION,
		MESSAGE_TEXT_FIELD_SET_SECURE_TEXT_ENTRY,
		MESSAGE_PICKER_VIEW_CREATE,
		MESSAGE_PICKER_VIEW_RELEASE,
		MESSAGE_PICKER_VIEW_HIDE,
		MESSAGE_PICKER_VIEW_SELECT,
		MESSAGE_WEBVIEW_CREATE,
		MESSAGE_NOTIFYWEBVIEW_CREATE,
		MESSAGE_WEBVIEW_SHOW,
		MESSAGE_WEBVIEW_HIDE,
		MESSAGE_WEBVIEW_RELEASE,
		MESSAGE_SHOW_INPUTWINDOW,
		MESSAGE_GET_COPYCONTENT,
		MESSAGE_PAY_IN_DOWNJOY,
		MESSAGE_LOGIN_DOWNJOY,
		MESSAGE_DOWNLOAD_NEWVIRSION,
		MESSAGE_PLATFORM_CHECK_VIRSION,
		MESSAGE_ENTER_PLATFORM_CENTER
	}

	// keyboard_type and alignment are the engine's iOS values: UIKeyboardType and UITextAlignment
	private static final int[] INPUT_TYPES = { InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
			InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL };
	/**
	 * Indexed by alignment: 0 is left, 1 centred, 2 right. The CREATE case adds vertical centring
	 * to the chosen value.
	 */
	private static final int[] GRAVITIES = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };

	private final Activity m_activity;
	private final GTGLSurfaceView m_view;
	private final GTNativeInterface m_nativeInterface;
	private final RelativeLayout m_layout;
	/**
	 * volatile because this handler's thread writes it and the engine's thread reads it through
	 * canBeWait.
	 */
	private volatile boolean m_bCanBeWait = false;
	/**
	 * Keyed by the engine's key. It is read and changed only on this handler's thread, through
	 * handleMessage or the callables that ask posts.
	 */
	private final HashMap<Integer, TpEditText> m_textFields = new HashMap<Integer, TpEditText>();
	private final HashMap<Integer, LinearLayout> m_pickers = new HashMap<Integer, LinearLayout>();
	/**
	 * At most one web view exists at a time; this is null after release.
	 */
	private WebView m_webView;

	public GTActivityHandler(Activity activity, GTGLSurfaceView view, GTNativeInterface nativeInterface, RelativeLayout layout) {
		m_activity = activity;
		m_view = view;
		m_nativeInterface = nativeInterface;
		m_layout = layout;
	}

	/**
	 * True once this handler has run a CAN_CREATE message: the UI thread answers, so the GL thread
	 * may wait for it (the text field and picker answers below).
	 */
	public boolean canBeWait() {
		return m_bCanBeWait;
	}

	public boolean textFieldIsEditing(final int key) throws InterruptedException {
		return ask(new Callable<Boolean>() {
			public Boolean call() {
				// An unknown key gives null here, and the resulting exception reaches the caller
				// wrapped in a RuntimeException by ask.
				return m_textFields.get(key).isFocused();
			}
		});
	}

	public String textFieldGetText(final int key) throws InterruptedException {
		return ask(new Callable<String>() {
			public String call() {
				return m_textFields.get(key).getText().toString();
			}
		});
	}

	public int pickerViewSelected(final int key) throws InterruptedException {
		return ask(new Callable<Integer>() {
			public Integer call() {
				// A fresh picker answers 0, because createPicker checks row 0 of each column.
				return firstColumn(key).getCheckedItemPosition();
			}
		});
	}

	// Runs the question on the UI thread and waits for its answer
	private <T> T ask(Callable<T> question) throws InterruptedException {
		FutureTask<T> task = new FutureTask<T>(question);
		post(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// A message without a key reads 0, so field is whatever field is stored under key 0; the
		// create cases replace it.
		int key = data.getInt("key");
		TpEditText field = m_textFields.get(key);
		Log.v("LEO", "GTActivityHandler " + MESSAGE.values()[msg.what] + " key=" + key);
		switch (MESSAGE.values()[msg.what]) {
		case MESSAGE_POP_ALERT_VIEW: {
			// strs holds the title, the message and an optional button label; the button only
			// dismisses the dialog.
			String[] strs = data.getStringArray("strs");
			new AlertDialog.Builder(m_activity).setTitle(strs[0]).setMessage(strs[1])
					.setPositiveButton(strs.length > 2 ? strs[2] : "确定", null).show();
		}
			break;
		case MESSAGE_TEXT_FIELD_CREATE_ONLY:
			// The field is created at 0,0 with zero size; a later SET_RECT gives it a place.
			createTextField(key).setSingleLine(!data.getBoolean("multiLine"));
			break;
		case MESSAGE_TEXT_FIELD_SET_RECT:
			// Coordinates arrive as floats and are truncated to whole pixels, so 10.7 becomes 10.
			place(field, (int) data.getFloat("x"), (int) data.getFloat("y"), (int) data.getFloat("w"), (int) data.getFloat("h"));
			break;
		case MESSAGE_TEXT_FIELD_CAN_CREATE:
			// Handling this message shows that this handler's thread is processing messages, which
			// is what lets a blocking ask from the GL thread return.
			m_bCanBeWait = true;
			break;
		case MESSAGE_TEXT_FIELD_CREATE:
			field = createTextField(key);
			// keyboard_type indexes the nine INPUT_TYPES entries, 0 to 8; for example, 4 gives
			// TYPE_CLASS_NUMBER and 7 gives an email field.
			field.setInputType(INPUT_TYPES[data.getInt("keyboard_type")]);
			// line_type 0 means a single line; any other value allows several lines.
			field.setSingleLine(data.getInt("line_type") == 0);
			field.setGravity(GRAVITIES[data.getInt("alignment")] | Gravity.CENTER_VERTICAL);
			place(field, data.getInt("x"), data.getInt("y"), data.getInt("w"), data.getInt("h"));
			break;
		case MESSAGE_TEXT_FIELD_RELEASE:
			m_layout.removeView(m_textFields.remove(key));
			break;
		case MESSAGE_TEXT_FIELD_HIDE:
			// INVISIBLE keeps the field's space in the layout, whereas pickers use GONE.
			field.setVisibility(data.getBoolean("hide") ? View.INVISIBLE : View.VISIBLE);
			break;
		case MESSAGE_TEXT_FIELD_EDIT: {
			InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (data.getBoolean("edit")) {
				// The field takes focus first so that the soft keyboard opens for it.
				field.requestFocus();
				imm.showSoftInput(field, 0);
			} else {
				// the GL view takes the focus, or clearFocus would hand it back to a text field
				m_view.setFocusableInTouchMode(true);
				m_view.requestFocus();
				// The window token of the field named by key closes the keyboard for that field's
				// window.
				imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
			}
		}
			break;
		case MESSAGE_TEXT_FIELD_SET_TEXT_COLOR:
			// The engine's colour is converted by argb before use.
			field.setTextColor(argb(data.getInt("RGBA8")));
			break;
		case MESSAGE_TEXT_FIELD_SET_BACKGROUND_COLOR:
			field.setBackgroundColor(argb(data.getInt("RGBA8")));
			break;
		case MESSAGE_TEXT_FIELD_SET_FONT_SIZE:
			// The size is in raw pixels, not scaled units.
			field.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getInt("size"));
			break;
		case MESSAGE_TEXT_FIELD_SET_TEXT:
			field.setText(data.getString("str"));
			break;
		case MESSAGE_TEXT_FIELD_SET_POSITION: {
			// Only the position changes: width and height are kept from the current layout params,
			// which on a text field are always the RelativeLayout params set by createTextField or
			// place.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) field.getLayoutParams();
			place(field, data.getInt("x"), data.getInt("y"), lp.width, lp.height);
		}
			break;
		case MESSAGE_TEXT_FIELD_SET_SECURE_TEXT_ENTRY:
			// null removes the transformation, so the text is shown as typed again.
			field.setTransformationMethod(data.getBoolean("secure") ? PasswordTransformationMethod.getInstance() : null);
			break;
		case MESSAGE_PICKER_VIEW_CREATE:
			createPicker(key, data);
			break;
		case MESSAGE_PICKER_VIEW_RELEASE:
			m_layout.removeView(m_pickers.remove(key));
			break;
		case MESSAGE_PICKER_VIEW_HIDE:
			m_pickers.get(key).setVisibility(data.getBoolean("hide") ? View.GONE : View.VISIBLE);
			break;
		case MESSAGE_PICKER_VIEW_SELECT:
			// Checking the row makes it the row that pickerViewSelected reports, and setSelection
			// scrolls it into view. Only the first column is affected.
			firstColumn(key).setItemChecked(data.getInt("row"), true);
			firstColumn(key).setSelection(data.getInt("row"));
			break;
		case MESSAGE_WEBVIEW_CREATE:
			// The url arrives with the position and size in the same WebViewData.
			createWebView((GTNativeInterface.WebViewData) msg.obj, ((GTNativeInterface.WebViewData) msg.obj).url);
			break;
		case MESSAGE_NOTIFYWEBVIEW_CREATE:
			// the notice page of the given type, from the game's server
			createWebView((GTNativeInterface.WebViewData) msg.obj, "http://" + GameGlobalVar.SERVER_IP + "/notice.php?type="
					+ ((GTNativeInterface.WebViewData) msg.obj).type);
			break;
		case MESSAGE_WEBVIEW_SHOW:
			m_webView.setVisibility(View.VISIBLE);
			break;
		case MESSAGE_WEBVIEW_HIDE:
			m_webView.setVisibility(View.INVISIBLE);
			break;
		case MESSAGE_WEBVIEW_RELEASE:
			// The view is removed from the layout before destroy; m_webView stays null until the
			// next create.
			m_layout.removeView(m_webView);
			m_webView.destroy();
			m_webView = null;
			break;
		case MESSAGE_SHOW_INPUTWINDOW: {
			GTNativeInterface.InputData input = (GTNativeInterface.InputData) msg.obj;
			TpInputContext.GetInstance().ShowInApp(m_activity, input.strInit, input.nLength, !input.bMulLine, m_nativeInterface, m_view);
		}
			break;
		case MESSAGE_GET_COPYCONTENT: {
			ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// An empty clipboard gives an empty string, so the engine never receives null.
			final String content = clipboard.hasText() ? clipboard.getText().toString() : "";
			// Queued so that the native call runs on the GL thread.
			m_view.queueEvent(new Runnable() {
				public void run() {
					m_nativeInterface.nativeGetCopycontent(content);
				}
			});
		}
			break;
		case MESSAGE_PAY_IN_DOWNJOY: {
			// The context is stored before the pay screen opens, so TpSSO can report the order to
			// the engine when payment completes. arg1 is the amount passed on as Money.
			TpSSO.GetInstance().SetPayContext(m_view, m_nativeInterface, msg.arg1);
			Intent intent = new Intent(m_activity, TpPayPlatformActivity.class);
			intent.putExtra("Money", msg.arg1);
			m_activity.startActivity(intent);
		}
			break;
		case MESSAGE_LOGIN_DOWNJOY:
			// arg1 goes to login unchanged; the user name and ticket are forwarded to the engine
			// on the GL thread.
			PlatformAccount.login(m_activity, msg.arg1, new PlatformAccount.LoginListener() {
				public void onLoginSuccess(final String userName, final String ticket) {
					m_view.queueEvent(new Runnable() {
						public void run() {
							m_nativeInterface.nativeLoginCallback(userName, ticket);
						}
					});
				}
			});
			break;
		case MESSAGE_DOWNLOAD_NEWVIRSION:
			// Hands the update URL to whichever app handles ACTION_VIEW for it.
			m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GameGlobalVar.apkUpdateURL)));
			break;
		case MESSAGE_PLATFORM_CHECK_VIRSION:
			// Only the no-update outcome is reported back to the engine.
			PlatformAccount.checkVersion(m_activity, new PlatformAccount.VersionListener() {
				public void onNoUpdate() {
					m_view.queueEvent(new Runnable() {
						public void run() {
							m_nativeInterface.nativeNdNoUpdate();
						}
					});
				}
			});
			break;
		case MESSAGE_ENTER_PLATFORM_CENTER:
			PlatformAccount.enterUserCenter(m_activity);
			break;
		}
	}

	// RGBA8 is 0xRRGGBBAA; Android wants 0xAARRGGBB
	private static int argb(int rgba) {
		// For example, 0x11223344 shifts to 0x00112233, and moving the alpha byte 0x44 to the top
		// gives 0x44112233.
		return (rgba >>> 8) | (rgba << 24);
	}

	private TpEditText createTextField(int key) {
		TpEditText field = new TpEditText(m_activity);
		// No padding, so the text uses the full rectangle the engine gives.
		field.setPadding(0, 0, 0, 0);
		m_layout.addView(field, new RelativeLayout.LayoutParams(0, 0));
		m_textFields.put(key, field);
		return field;
	}

	/**
	 * Places the view absolutely: margins from the layout's top-left corner and a size in pixels.
	 * It replaces any earlier params.
	 */
	private void place(View view, int x, int y, int w, int h) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
	}

	// A picker at the bottom: its button closes it, over one list per column of dataSource
	private void createPicker(int key, Bundle data) {
		final LinearLayout picker = new LinearLayout(m_activity);
		picker.setOrientation(LinearLayout.VERTICAL);
		picker.setBackgroundColor(Color.WHITE);
		Button button = new Button(m_activity);
		button.setText(data.getString("button"));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The close button only hides the picker; the picker stays in the map and the
				// layout until RELEASE.
				picker.setVisibility(View.GONE);
			}
		});
		picker.addView(button);
		LinearLayout columns = new LinearLayout(m_activity);
		// Builds arrayCount columns, each from dataSource_ plus its index; for example, arrayCount
		// 2 reads dataSource_0 and dataSource_1.
		for (int i = 0; i < data.getInt("arrayCount"); ++i) {
			ListView column = new ListView(m_activity);
			column.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			column.setAdapter(new ArrayAdapter<String>(m_activity, android.R.layout.simple_list_item_single_choice, data.getStringArray("dataSource_" + i)));
			column.setItemChecked(0, true);
			// Width 0 with weight 1 shares the row equally among the columns.
			columns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		picker.addView(columns);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Full width, pinned to the bottom of the layout.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_layout.addView(picker, lp);
		m_pickers.put(key, picker);
	}

	// The engine selects and reads a row of the first column
	private ListView firstColumn(int key) {
		// This depends on createPicker's child order: child 0 is the button and child 1 is the row
		// of columns, whose child 0 is the first list.
		return (ListView) ((LinearLayout) m_pickers.get(key).getChildAt(1)).getChildAt(0);
	}

	private void createWebView(GTNativeInterface.WebViewData ws, String url) {
		// Any earlier web view is taken off the layout, so only the new one shows.
		m_layout.removeView(m_webView);
		m_webView = new WebView(m_activity);
		// With a WebViewClient set, links open inside this view instead of in an outside browser.
		m_webView.setWebViewClient(new WebViewClient());
		m_layout.addView(m_webView);
		// Placed after addView so that these params replace the defaults addView gave.
		place(m_webView, ws.x, ws.y, ws.width, ws.height);
		m_webView.loadUrl(url);
	}
}
