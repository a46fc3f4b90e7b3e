/*
 * Static helpers that log through android.util.Log under the fixed tag "rowan" (plain methods) or
 * under the tag on top of a tag stack (t-prefixed methods), optionally copying every message to an
 * in-memory buffer. begin_log_to_file starts buffering and end_log_to_file writes the buffer to
 * the named file in one go and stops buffering. Callers push a tag when a step begins and pop it
 * when it ends; the default bottom tag is never popped.
 */
package com.syrino.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EasyLog {
	private static boolean log_to_file = false;
	/**
	 * Holds each message logged since begin_log_to_file, each followed by a newline; only
	 * begin_log_to_file clears it.
	 */
	private static StringBuilder log_string = new StringBuilder(4096);
	private static String log_file_name;
	
	/**
	 * Bottom entry is added in the static block; pushed tags get a "rowan_" prefix.
	 */
	private static List<String> log_tag_stack = new ArrayList<String>();  
	private static String log_tag;
	static {
		log_tag_stack.add("rowan_default");
		log_tag = log_tag_stack.get(0);
    }
	
	public static void printThreadInfo() {
		wtfOut(Thread.currentThread().getName() + ": " + Thread.currentThread().getId());
	}

	/**
	 * Discards anything buffered earlier.
	 */
	public static void begin_log_to_file(String file_name) {
		log_to_file = true;
		log_string.setLength(0);
		log_file_name = file_name;
	}

	/**
	 * Returns false when buffering was off. Buffering is switched off before writing, so even a
	 * failed write ends the capture; the buffer is kept, and getBytes uses the platform default
	 * charset.
	 */
	public static boolean end_log_to_file() {
		boolean res = false;
		if (log_to_file) {
			log_to_file = false;
			try {
				File logfile = new File(log_file_name);
				if (!logfile.getParentFile().exists()) {
					logfile.getParentFile().mkdirs();
				}

				FileOutputStream fout = new FileOutputStream(log_file_name);
				try {
					fout.write(log_string.toString().getBytes());
					fout.flush();
				} finally {
					fout.close();
				}
				res = true;
			} catch (IOException e) {
				Log.e("rowan_easylog", "写log到文件出现异常");
				e.printStackTrace();
				res = false;
			}
		}
		return res;
	}

	public static void eOut(String s) {
		Log.e("rowan", s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}

	public static void iOut(String s) {
		Log.i("rowan", s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}

	public static void wtfOut(String s) {
		Log.e("rowan", s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}

	public static void vOut(String s) {
		Log.v("rowan", s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}

	public static void dOut(String s) {
		Log.d("rowan", s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}
	
	/**
	 * Null or empty tags push nothing, while popLogTag still removes the top entry above the
	 * default.
	 */
	public synchronized static void pushLogTag(String tag)   
    {  
		if (tag!=null && !tag.equals("")) {
			log_tag_stack.add("rowan_" + tag);  
			log_tag=log_tag_stack.get(log_tag_stack.size()-1);
		}
    }  
	
	/**
	 * Does nothing when only the default tag is left, so extra pops leave it in place.
	 */
	public synchronized static void popLogTag()   
    {  
		int n=log_tag_stack.size();
		if (n>1) {
			try {
				log_tag_stack.remove(n-1);
				log_tag=log_tag_stack.get(n-2);
			} catch (Exception e) {
				e.printStackTrace();
			}  
		}
		
    }  
	
	public static void teOut(String s) {
		Log.e(log_tag, s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}

	public static void tiOut(String s) {
		Log.i(log_tag, s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}

	public static void twtfOut(String s) {
		Log.e(log_tag, s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}

	public static void tdOut(String s) {
		Log.d(log_tag, s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}

	public static void tvOut(String s) {
		Log.v(log_tag, s);
		if (log_to_file) {
			log_string.append(s + "\n");
		}
	}
}
