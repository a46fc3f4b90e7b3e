/*
 * Shows a one-field text entry view over the current activity, opens the soft keyboard, and waits
 * for the user to finish. On finishing, it closes the view, toggles the keyboard back, and posts
 * the text to native code on the GL renderer thread. A single shared instance holds the context,
 * surface view, native interface and keyboard state. ShowInApp must run before InputComplete,
 * because only ShowInApp sets m_view, m_nativeInterface and inputMethodManager. Calling ShowInApp
 * while a box is open replaces that box.
 */
package com.jalvalia.zsTP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crystal.geart3d.GTGLSurfaceView;
import com.crystal.geart3d.GTNativeInterface;

public class TpInputContext
{
	public static TpInputContext s_tpInputContext = new TpInputContext();

	private static LinearLayout adLinLayout = null;
	private static View m_inputView = null;
	private EditText m_editHideView;
	private boolean bInputOpen = false;																							// 输入框是否打开。
	/**
	 * Returns the instance created when the class loads, so every caller shares the same keyboard
	 * flag and views.
	 */
	public static TpInputContext GetInstance()
	{
		return s_tpInputContext;
	}

	public int ShowInApp(Context cnt, String strInit, int nLength, final boolean bSingleLine, GTNativeInterface nativeInterface,
			GTGLSurfaceView view)
	{

		m_context = cnt;
		m_view = view;
		m_nativeInterface = nativeInterface;
		if (adLinLayout == null)
		{
			adLinLayout = new LinearLayout(m_context);
		}
		// Only one input view is kept. An earlier one is detached before m_inputView is
		// overwritten, so it does not stay on screen.
		if (m_inputView != null)
		{
			CloseView(); // 关闭已有的输入框
		}
		m_inputView = LayoutInflater.from(m_context).inflate(R.layout.input_edit_text, null);
		m_editHideView = (EditText) m_inputView.findViewById(R.id.editText1);
		m_editHideView.setText(strInit);
		// Caps the text at 20 characters, whatever strInit or nLength hold.
		m_editHideView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) }); // 长度限制.
		m_editHideView.setSingleLine(bSingleLine);
		// 获取屏幕宽和高
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		((Activity) m_context).getWindow().addContentView(m_inputView, p);
		m_editHideView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
			{
				// DONE and NEXT come from the soft keyboard's action key, and IME_NULL comes from
				// Enter. Each of them finishes input. Returning false lets the view still run its
				// default action handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
				{

					/* 隐藏软键盘 */
					InputComplete(bSingleLine);
				}
				else if (actionId == EditorInfo.IME_NULL)
				{
					InputComplete(bSingleLine);
				}
				return false;
			}
		});
		m_editHideView.setFocusable(true);
		m_editHideView.requestFocus();
		inputMethodManager = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.i("InputDebug", "bInputOpen====" + bInputOpen);
		// toggleSoftInput flips the keyboard state, and bInputOpen records this so InputComplete
		// toggles it back exactly once. A box replacing an open one leaves the keyboard open.
		if (!bInputOpen)
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// 退出确认框：创建后立即关闭
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(cnt).setTitle("永生门").setIcon(R.drawable.icon)
				.setMessage("您真的舍得退出吗？").setPositiveButton("暂时离开而已", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
				.setNegativeButton("不小心点错了",null).show();
		alertDialog.dismiss();
		// Set only after the toggle check, so the first box opens the keyboard and later boxes
		// shown while it is open do not flip it shut.
		bInputOpen = true;

		return 0;
	}

	/**
	 * The bInputOpen check keeps a second completion from toggling the keyboard back open.
	 */
	public int InputComplete(final boolean bSingleLine)
	{
		CloseView();
		if (bInputOpen)
		{
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			bInputOpen = false;
		}
		// queueEvent runs the native callback on the renderer thread. The text is read there from
		// m_editHideView, which CloseView leaves set.
		m_view.queueEvent(new Runnable()
		{
			public void run()
			{
				m_nativeInterface.nativeInputCallback(m_editHideView.getText().toString(), bSingleLine, m_nativeInterface.m_nPointJniEditText);
			}
		});

		return 0;
	}

	/**
	 * Detaches the view from the parent it was given in ShowInApp. Because m_inputView is nulled,
	 * further calls do nothing.
	 */
	public int CloseView()
	{
		if (m_inputView != null)
		{
			((ViewGroup) m_inputView.getParent()).removeView(m_inputView);
			m_inputView.setVisibility(View.INVISIBLE);
			m_inputView = null;
		}
		return 0;
	}

	/**
	 * Assigned in ShowInApp. InputComplete uses it only when bInputOpen is true, which only
	 * ShowInApp sets.
	 */
	private InputMethodManager inputMethodManager;

	public Context m_context;
	private GTNativeInterface m_nativeInterface;
	private GTGLSurfaceView m_view;

}
