/*
 * Lazily created singleton that reports network state through ConnectivityManager and logs the
 * last GPS fix and some Build fields. The installed-package set starts empty and is returned by
 * reference, so changes made through it are seen by every later caller.
 */
package com.syrino.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class TpSystemInfo {
	public static class LocationInfo {
		public double latitude = 0;
		public double longitude = 0;
	}

	private static TpSystemInfo self;
	private final Set<String> m_installed_package;

	private TpSystemInfo() {
		m_installed_package = new HashSet<String>();
	}

	public static TpSystemInfo getInstance() {
		if (self == null)
			self = new TpSystemInfo();
		return self;
	}

	public boolean isNetworkAvailableNow() {
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) TpAppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and the result is then false.
		result = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnected() : false;
		return result;
	}

	public boolean isWifiAvailableNow() {
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) TpAppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null Wi-Fi NetworkInfo also yields false.
		result = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnected() : false;
		return result;
	}

	protected Set<String> getInstalledPackage() {
		return m_installed_package;
	}

	protected void lbs() {
		Context context = TpAppConfig.getContext();
		EasyLog.dOut("lbs");
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reads only the last known GPS fix without requesting a new one; nothing is logged when
		// the GPS provider is off.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				// 得到纬度
				double latitude = location.getLatitude();
				// 得到经度
				double longitude = location.getLongitude();
				EasyLog.dOut("location is " + latitude + ", " + longitude);
			} else {
				EasyLog.dOut("location is null");
			}
		}
	}

	/**
	 * Only logs Build fields; the returned LocationInfo keeps both coordinates at 0.
	 */
	public LocationInfo getLocationInfo() {
		LocationInfo result = new LocationInfo();
		
		EasyLog.dOut(Build.BOARD);
		EasyLog.dOut(Build.BRAND);
		EasyLog.dOut(Build.MODEL);
		EasyLog.dOut(Build.SERIAL);
		EasyLog.dOut(Build.VERSION.CODENAME);

		return result;
	}
}
