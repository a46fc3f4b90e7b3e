/*
 * Reads Umeng online config parameters through MobclickAgent as int, boolean or string, falling
 * back to the caller's default where parsing or reading throws. getWeightsofMarket builds its key
 * by joining a market name with the UMENG_CHANNEL manifest value.
 */
package net.melvono.sharesdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmentUtil {
    public static int getIntConfig(Context context, String key, int defval) {
        try {
            String value = MobclickAgent.getConfigParams(context, key);
            // A null or non-numeric value throws NumberFormatException, leaving defval unchanged.
            defval = Integer.valueOf(value);

        } catch (Exception e) {

        }
        return defval;
    }

    public static boolean getBooleanConfig(Context context, String key, boolean defval) {
        try {
            String value = MobclickAgent.getConfigParams(context, key);
            // Boolean.valueOf never throws on null or odd text; it returns false, so defval is
            // used only if reading the parameter itself throws.
            defval = Boolean.valueOf(value);
        } catch (Exception e) {
        }
        return defval;
    }

    public static String getStringConfig(Context context, String key, String defval) {
        String value;
        try {
            // A missing parameter can come back null and is returned as is; defval applies only
            // when this call throws.
            value = MobclickAgent.getConfigParams(context, key);
            LogUtil.d("umeng key = " + value);
        } catch (Exception e) {
            value = defval;
        }
        return value;
    }

    public static int getWeightsofMarket(Context context, String market, int defval) {
        // The key is market plus channel, e.g. "abc" and "xyz" give "abcxyz"; an unset channel
        // gives just "abc".
        return getIntConfig(context, market + getChannel(context), defval);
    }

    public static String getChannel(Context context) {
        return ManifestUtil.getString(context, "UMENG_CHANNEL", "");
    }
}
