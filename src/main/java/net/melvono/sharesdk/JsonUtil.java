/*
 * Reads typed values out of org.json objects and returns a caller-supplied default, or null for
 * objects and arrays, whenever the lookup throws, such as for a missing key or a value of the
 * wrong type. Every getter except getString logs the failure through LogUtil.e, tagged with its
 * own stack frame; getString fails silently. A separate helper loads a whole text file into a
 * string and skips a leading UTF-8 byte-order mark.
 */
package net.melvono.sharesdk;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	public static String getString(JSONObject object, String keyStr,String defVal){
		String res=defVal;
		try{
			res = object.getString(keyStr);
		}catch(Exception e){}
		return res;
	}
	public static int getInt(JSONObject object, String keyStr,int defVal){
		int res=defVal;
		try{
		  res = object.getInt(keyStr);
		}catch(Exception e){
			 // The first frame of a fresh Throwable is the current method, so the log line names
			 // getInt and its source position.
			 LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
		}
		return res;
	}
	public static boolean getBoolean(JSONObject object, String keyStr,Boolean defVal){
		// defVal is unboxed here, outside the try, so a null default throws NullPointerException
		// to the caller.
		boolean res = defVal;
		try{
			res = object.getBoolean(keyStr);
		}catch(Exception e){
			 LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
		}
		return res;
	}
	public static long getLong(JSONObject object, String keyStr,long defVal){
		long res = defVal;
		try{
			res = object.getLong(keyStr);
		}catch(Exception e){
			 LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
		}
		return res;
	}
	public static JSONObject getObject(JSONObject object, String keyStr){
		JSONObject res = null;
		try{
			res = object.getJSONObject(keyStr);
		}catch(Exception e){
			 LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
		}
		return res;
	}
	public static JSONArray getJsonArray(JSONObject object, String keyString){
		JSONArray res = null;
		try{
			res = object.getJSONArray(keyString);
		}catch(Exception e){
			 LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
		}
		return res;
	}
	/**
	 * 从文本文件读取内容
	 * @param filename
	 * @param charsetName
	 */
	public static String readContentFormTextFile(String filename,String charsetName) {

		StringBuilder sb = null;
		InputStream fin = null;
		BufferedReader reader = null;
		try {
			fin = new FileInputStream(filename);
			BufferedInputStream bin = new BufferedInputStream(fin);
             int beginOfData = 3;
             byte[] bom = new byte[beginOfData];
             // Marking the stream lets the three probed bytes be pushed back when they are not a
             // byte-order mark.
             bin.mark(bom.length);
             bin.read(bom, 0, bom.length);
            // 删除utf8文件头
             if (!(bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF)) {
                     bin.reset();
             }
			reader = new BufferedReader(new InputStreamReader(bin,Charset.forName(charsetName)));
			sb = new StringBuilder();
			// Reads chunks of up to 4096 chars until read returns -1, and appends only the len
			// chars actually filled.
			char data[] = new char[4096];
			while (true) {
				int len = reader.read(data);
				if (len == -1)
					break;
				String s = new String(data, 0, len);
				sb.append(s);

			}
		} catch (FileNotFoundException e) {
			sb = null;
			e.printStackTrace();
		} catch (IOException e) {
			sb = null;
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				// A failure while closing also discards the content, so the method returns null
				// even after a complete read.
				sb = null;
				e.printStackTrace();
			}
		}
		return sb!=null?sb.toString():null;
	}
}
