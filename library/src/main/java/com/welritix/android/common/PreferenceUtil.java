/*
 * Static helpers that store and read a single long or String value in a private SharedPreferences
 * file, where tag names the file and key the entry.
 */
package com.welritix.android.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static void savePref(Context sContext, String tag, String key,
            long value) {
        SharedPreferences pref = sContext.getSharedPreferences(tag,
                Context.MODE_PRIVATE);
        // commit writes to storage synchronously, so the calling thread waits for the write to
        // finish; its success result is ignored.
        pref.edit().putLong(key, value).commit();
    }

    public static void savePref(Context sContext, String tag, String key,
            String value) {
        SharedPreferences pref = sContext.getSharedPreferences(tag,
                Context.MODE_PRIVATE);
        pref.edit().putString(key, value).commit();
    }

    public static long getPrefAsLong(Context sContext, String tag, String key,
            long defaultVal) {
        SharedPreferences pref = sContext.getSharedPreferences(tag,
                Context.MODE_PRIVATE);
        // SharedPreferences.getLong throws ClassCastException when the key holds a value of
        // another type, such as one saved through the String overload.
        return pref.getLong(key, defaultVal);
    }

    public static String getPrefAsString(Context sContext, String tag,
            String key, String defaultVal) {
        SharedPreferences pref = sContext.getSharedPreferences(tag,
                Context.MODE_PRIVATE);
        return pref.getString(key, defaultVal);
    }

}
