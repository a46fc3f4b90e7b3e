/*
 * Eagerly created singleton returning the device's Settings.Secure ANDROID_ID, read through
 * TpAppConfig.getContext()'s content resolver. The type argument is ignored.
 */
package com.syrino.util;

import android.provider.Settings;

public class TtUniqueIdentifier {
	
	
	private static TtUniqueIdentifier ttUniqueIdentifier = new TtUniqueIdentifier();

	public static TtUniqueIdentifier getInstance() {
		return ttUniqueIdentifier;
	}
	private TtUniqueIdentifier() {
		
    }
	/**
	 * 
	 * 唯一标识符
	 * <只 供参考 >
	 * @param type : 暂无使用
	 * @return ANDROID_ID
	 */
	public String getUniqueIdentifier(int type) {
		return Settings.Secure.getString(TpAppConfig.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
