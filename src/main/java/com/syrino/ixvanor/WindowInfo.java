package com.syrino.ixvanor;

import android.content.Context;
import android.view.Window;

/**
 * The context and window an ad is shown with.
 */
public class WindowInfo
{
	private Context m_context = null;
	private Window m_window = null;
	
	public void SetContext(Context context)
	{
		m_context = context;
	}
	
	public Context GetContext()
	{
		return m_context;
	}
	
	public void SetWindow(Window window)
	{
		m_window = window;
	}
	
	public Window GetWindow()
	{
		return m_window;
	}
}
