/*
 * Wraps a native XML reader from the library tt3_utils. open obtains an int handle, and every
 * later call passes it to the native side. set_context selects a path, then values are read by tag
 * and index as strings or ints. The _ex variants turn a false result into an Exception, and close
 * releases the handle.
 */
package com.syrino.util;

import android.util.Log;

import java.io.File;

public class TpUtilXml 
{
	public native static int c_open(String file_name);
	private native static void c_close(int handle);
	private native static boolean c_set_context(int handle,String context);
	private native static int c_get_value_count(int handle,String tag);
	private native static boolean c_get_string(int handle,String tag,int index,StringBuilder value);
	
	private int xml_handle;
	public boolean open(String file_name)
	{
		boolean res = false;
		
		File f = new File(file_name);
		// A missing file is logged and returns false without calling native code, leaving
		// xml_handle unchanged.
		if(!f.exists())
		{
			Log.e("xml_util","xml file " + file_name + "does not exists");
		}
		else
		{
			xml_handle = c_open(file_name);
			// A zero handle means the native open failed.
			if(xml_handle != 0)
				res = true;
			if(!res)
				Log.e("xml_util","open xml file " + file_name + "failed!!!");
		}
		
		return res;
	}
	
	public void close()
	{
		c_close(xml_handle);
	}
	
	/**
	 * set context as / separated path; the number of parts must be even
	 * */
	public boolean set_context(String context)
	{
		boolean res;
		String[] cs = context.split("/");
		// split drops trailing empty parts. "a/b" and "a/b/" give 2 parts and pass. "/a" gives ""
		// and "a" and passes. "a/b/c" gives 3 parts and fails.
		if( (cs.length) % 2 != 0)
		{
			EasyLog.eOut("check context error!");
			return false;
		}
		res = c_set_context(xml_handle,context);
		return res;
	}
	
	public void set_context_ex(String context) throws Exception
	{
		if(!set_context(context))
			throw new Exception("set context error!");		
	}
	
	public int get_value_count(String tag)
	{
		int res = c_get_value_count(xml_handle, tag);
		return res;
	}
	
	public boolean get_string(String tag,int index,StringBuilder value)
	{
		boolean res;
		res = c_get_string(xml_handle, tag, index, value);
		return res;
	}
	
	public String get_string_ex(String tag,int i) throws Exception
	{
		boolean res;
		StringBuilder value = new StringBuilder();
		res = get_string(tag, i, value);
		if(!res)
		{
			throw new Exception("read string value " + tag + " error!");
		}
		return value.toString();
	}
	
	public boolean get_int(String tag,int index,int[] value)
	{
		boolean res = false;
		StringBuilder sb; 
		// A null array returns false without reading anything.
		if(value != null)
		{
			sb = new StringBuilder();
			res = get_string(tag, index, sb);
			if(res)
			{
				try
				{
					// For example, "42" stores 42. Text such as " 42" or "4.2" throws, is caught,
					// and returns false.
					value[0] = Integer.parseInt(sb.toString());
					res = true;
				}
				catch(NumberFormatException e)
				{
					e.printStackTrace();
					res = false;
				}
			}
		}
		return res;
	}

	public int get_int_ex(String tag,int i) throws Exception
	{
		int[] value = new int[1];
		if(!get_int(tag, i, value))
		{
			throw new Exception("read int value " + tag + " error");
		}
		return value[0];
	}
	
	static {
	    System.loadLibrary("tt3_utils");
	}
}
