/*
 * Static helpers that read, write or remove single string, int and boolean values, or clear all
 * values, in a named SharedPreferences file opened in private mode. Writes use commit(), which
 * saves synchronously on the calling thread; its boolean result is not passed back to callers.
 */
package com.soltara.FruitsLink.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类型的sharedPreference代替类
 * 
 */
public class MyPreferenceUtils {

    /**
     * 功能描述：获取字符串
     */
    public static String getString(Context context, String prefName, String key) {
        // Null when the key is absent.
        return getPreference(context, prefName).getString(key, null);
    }

    /**
     * 功能描述：设置字符串
     */
    public static void putString(Context context, String prefName, String key, String value) {
        getPreference(context, prefName).edit().putString(key, value).commit();
    }

    /**
     * 功能描述：删除某个字符串
     */
    public static void removeString(Context context, String prefName, String key) {
        // Removes the key whatever its value type; removeSInt and removeBoolean do exactly the
        // same.
        getPreference(context, prefName).edit().remove(key).commit();
    }

    /**
     * 功能描述：获取int
     */
    public static int getInt(Context context, String prefName, String key) {
        // -1 when the key is absent, so a stored -1 looks the same as a missing key.
        return getPreference(context, prefName).getInt(key, -1);
    }

    /**
     * 功能描述：设置int
     */
    public static void putInt(Context context, String prefName, String key, int value) {
        getPreference(context, prefName).edit().putInt(key, value).commit();
    }

    /**
     * 功能描述：删除某个int
     */
    public static void removeSInt(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    /**
     * 功能描述：获取boolean
     */

    public static boolean getBoolean(Context context, String prefName, String key) {
        // False when the key is absent.
        return getPreference(context, prefName).getBoolean(key, false);
    }

    /**
     * 功能描述：设置boolean
     */
    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        getPreference(context, prefName).edit().putBoolean(key, value).commit();
    }

    /**
     * 功能描述：删除某个boolean
     */
    public static void removeBoolean(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    /**
     * 功能描述：清除配置文件中的所有内容
     */
    public static void clearAll(Context context, String prefName) {
        getPreference(context, prefName).edit().clear().commit();
    }

    /**
     * 功能描述：获取preferece
     */
    private static SharedPreferences getPreference(Context context, String prefName) {
        // Android hands back one cached SharedPreferences object per file name, so every helper
        // works on the same object for a given name.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

}
