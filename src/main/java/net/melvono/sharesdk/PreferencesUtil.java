/*
 * Reads and writes single typed values, or a whole map, in a named SharedPreferences file opened
 * with a caller-chosen mode on every call. Each read falls back to the caller's default (null for
 * the map read) and logs when opening or reading throws, for example on a value stored under
 * another type. Each write returns true once commit has been called without an exception; commit's
 * own boolean result is not checked. Two fixed-file helpers at the end keep per-package "true"
 * markers in "app_preference".
 */
package net.melvono.sharesdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PreferencesUtil {


    public static String getPreferencesString(Context context, String pre_name, int mode, String key, String def_value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);
            // A key stored with a different type makes getString throw ClassCastException, which
            // lands in the catch below and yields def_value.
            return preferences.getString(key, def_value);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            return def_value;
        }
    }

    public static int getPreferencesInt(Context context, String pre_name, int mode, String key, int def_value) {
        int value;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);
            value = preferences.getInt(key, def_value);
        } catch (Exception e) {
            value = def_value;
            LogUtil.e(e.getMessage());
        }
        return value;

    }

    public static boolean getPreferencesBoolean(Context context, String pre_name, int mode, String key, boolean def_value) {
        boolean value;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);
            value = preferences.getBoolean(key, def_value);
        } catch (Exception e) {
            value = def_value;
            LogUtil.e(e.getMessage());
        }
        return value;
    }


    public static float getPreferencesFloat(Context context, String pre_name, int mode, String key, float def_value) {
        float value;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);
            value = preferences.getFloat(key, def_value);
        } catch (Exception e) {
            value = def_value;
            LogUtil.e(e.getMessage());
        }
        return value;
    }

    public static long getPreferencesLong(Context context, String prefName, int mode, String key, long defval) {
        long value;
        try {
            SharedPreferences preferences = context.getSharedPreferences(prefName, mode);
            value = preferences.getLong(key, defval);
        } catch (Exception e) {
            value = defval;
            LogUtil.e(e.getMessage());
        }
        return value;
    }

    /**
     * Returns the live result of getAll, or null if opening the file throws, so callers must check
     * for null before iterating.
     */
    public static Map<String, ?> getPreferencesMap(Context context, String pre_name, int mode) {
        Map<String, ?> value;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);
            value = preferences.getAll();
        } catch (Exception e) {
            value = null;
            LogUtil.e(e.getMessage());
        }

        return value;
    }

    public static boolean writePreferenceString(Context context, String pre_name, int mode, String key, String value) {

        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);

            // The true set next only means no exception was thrown; a commit that returns false
            // still reports success.
            preferences.edit().putString(key, value).commit();
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Takes a boxed Boolean, so a null value fails when putBoolean unboxes it, and the method
     * returns false without writing.
     */
    public static boolean writePreferenceBoolean(Context context, String pre_name, int mode, String key, Boolean value) {

        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);

            preferences.edit().putBoolean(key, value).commit();
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static boolean writePreferenceInt(Context context, String pre_name, int mode, String key, int value) {

        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);

            preferences.edit().putInt(key, value).commit();
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static boolean writePreferenceFloat(Context context, String pre_name, int mode, String key, float value) {

        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);

            preferences.edit().putFloat(key, value).commit();
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static boolean writePreferenceLong(Context context, String pre_name, int mode, String key, long value) {

        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);

            preferences.edit().putLong(key, value).commit();
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Entries are written in a single editor and committed together, so either all supported
     * entries are queued or an exception returns false before commit.
     */
    public static boolean writePreferenceMap(Context context, String pre_name, int mode, Map<String, ?> hashMap) {

        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(pre_name, mode);

            SharedPreferences.Editor edit = preferences.edit();
            // A null map throws here and the method returns false.
            Set<String> keys = hashMap.keySet();

            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = hashMap.get(key);
                // Each value is dispatched on its runtime type; null values and types not listed,
                // such as Double or Set, are skipped silently rather than failing the commit.
                if (value instanceof Integer) {
                    // Converting through String.valueOf and back yields the same number, e.g.
                    // Integer 7 becomes "7" and then 7.
                    edit.putInt(key, Integer.valueOf(String.valueOf(value)));
                } else if (value instanceof Boolean) {
                    edit.putBoolean(key, Boolean.valueOf(String.valueOf(value)));
                } else if (value instanceof Float) {
                    edit.putFloat(key, Float.valueOf(String.valueOf(value)));
                } else if (value instanceof Long) {
                    edit.putLong(key, Long.valueOf(String.valueOf(value)));
                } else if (value instanceof String) {
                    edit.putString(key, String.valueOf(value));
                }

            }

            edit.commit();
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }


    /**
     * Marks packname in the fixed "app_preference" file by storing the string "true" under it.
     */
    public static void setFeedbackMarket(Context context, String packname) {
        final SharedPreferences prefs = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
        prefs.edit().putString(packname, "true").commit();
    }

    public static boolean isFeedbackedMarket(Context context, String packname) {
        final SharedPreferences prefs = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
        // A missing key yields "", so only a stored "true" counts as marked.
        String value = prefs.getString(packname, "");
        return value.equals("true");
    }
}
