/*
 * Gathers device identifiers and build details for one client, keeping placeholder strings for any
 * value that cannot be read.
 */
package com.syrino.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

class TpBaseClientInfo {

	/**
	 * Static codes shared by all instances; the constructor never changes them.
	 */
	public static String mid = "14144";
	public static String cid = "10001";
	public static String sdk_version_id = "00004";

	public String imsi = "NoIMSI";
	public String imei = "NoIMEI";
	public String smsc = "N";
	public String android_id = "NoANDROIDID";
	public String rom = "NoROM";
	public String android_version = "NoADV";
	public String location = "NL";

	/**
	 * The first exception inside the try ends all further lookups. Fields read before it keep
	 * their values and the rest keep their placeholders. Build strings are URL-encoded as UTF-8,
	 * and the android id, IMEI and IMSI replace their placeholders only when non-null.
	 */
	public TpBaseClientInfo( ) {
		try
		{
			Context ctx;
			ctx = TpAppConfig.getContext();
		
			// device info
			String value;

			rom = Build.MANUFACTURER + "_" + Build.PRODUCT;
			rom = URLEncoder.encode( rom, "UTF-8" );

			android_version = Build.VERSION.RELEASE;
			android_version = URLEncoder.encode( android_version, "UTF-8" );
			
			EasyLog.dOut( Build.FINGERPRINT );
			 
			value = Settings.Secure.getString( ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID );
			if ( value != null ) {
				android_id = value;
			} 

			EasyLog.dOut("in BaseClientInfo ctro: android id is " + android_id );
			
			TelephonyManager tm = (TelephonyManager) ctx.
					getSystemService( Context.TELEPHONY_SERVICE	);
			
			if( tm != null )
			{
			    value = tm.getDeviceId( );//获手机的deviceID(IMEI)
				if( value != null )
					imei = value;
	
				value = tm.getSubscriberId();
				if( value != null )
				{
					imsi = value;
				}
			}//if( tm != null )
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		EasyLog.dOut("in BaseClientInfo ctro: imsi is " + imsi );
		EasyLog.dOut("in BaseClientInfo ctro: imei is " + imei );
	} // end ctro( )

}
