package com.mirivel.appdiscovery.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.global.sharedPreferences.SharedPreferences_Bean;

/**
 * Static access to the app's single preference file (SharedPreferences_Bean.KEY_APP_DATA). Every
 * setter commits its value with apply(), so a following get in the same process already sees it.
 */
public class SharedPreferenceHelper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SharedPreferences_Bean.KEY_APP_DATA, Context.MODE_PRIVATE);
    }

    public static void setSharedPreferenceString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getSharedPreferenceString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setSharedPreferenceLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getSharedPreferenceLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * Removes every stored value (used on logout).
     */
    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
