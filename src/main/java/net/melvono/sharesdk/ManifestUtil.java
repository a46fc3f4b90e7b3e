/*
 * Reads values from the app's manifest meta-data bundle and returns them typed. A caller default
 * is returned when the key is absent or the stored value is not of the requested type.
 */
package net.melvono.sharesdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {
	private static Object readKey(Context context,String keyName) {
	    Object o = null;
	    try {
	        ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = appi.metaData;
	        // metaData is null when the manifest declares no meta-data
	        if (bundle != null) {
	            // A missing key yields null, which the typed getters treat as a reason to use the
	            // default.
	            o = bundle.get(keyName);
	        }
	    } catch (PackageManager.NameNotFoundException  e) {
	        
	    }
	    return o;
	}
	
	public static int getInt(Context context,String keyName,int defVal){
		int res = defVal;
		Object obj;
		try {
			obj = readKey(context, keyName);
			// A value of another type fails the cast with ClassCastException, which is caught
			// below, so getInt returns defVal for it.
			if(obj!=null)res = (Integer)obj;
		} catch (Exception e) {
			e.printStackTrace();
			res = defVal;
		} 
	    return res;
	}
	
	public static String getString(Context context,String keyName,String defVal){
		String res = defVal;
		Object obj;
		try {
			obj = readKey(context, keyName);
			if(obj!=null)res = (String)obj;
		} catch (Exception e) {
			e.printStackTrace();
			res = defVal;
		} 
	    return res;
	}
	public static Boolean getBoolean(Context context,String keyName,boolean defVal){
		Boolean res =  defVal;
		Object obj;
		try {
			obj = readKey(context, keyName);
			if(obj!=null)res=(Boolean)obj;

		} catch (Exception e) {
			e.printStackTrace();
			res = defVal;
		} 
	    return res;
	}

	public static Object get(Context context,String keyName){
		return readKey(context,keyName);
	}
	
	
}
