/*
 * Wraps one private SharedPreferences file for the whole app. Every getter and setter opens the
 * same file by name and reads or writes a single key. Writers use commit, which saves
 * synchronously and returns whether it succeeded, so each write blocks the calling thread until
 * the file is written.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import edu.evbetra.library.AnswerLabels;

/**
 * 本地存储工具类。应用的所有设置都存放在同一个 SharedPreferences 文件中。
 */
public class PreferencesUtils {

    /**
     * 存储文件名，PreferenceUtils 也使用同一文件。
     */
    public static final String PREFERENCE_NAME = "evbetra_preferences";

    /**
     * 服务器地址（不带协议的主机名），为空时使用默认地址。
     */
    public static final String WEB_SERVER = "web_server";
    /**
     * 七牛图片地址前缀，为空时使用默认地址。
     */
    public static final String QINIU_SERVER = "qiniu_server";
    /**
     * 当前选中孩子的 JSON。
     */
    public static final String CURRENT_CHILD = AnswerLabels.UpdatePreferenceKeys.CURRENT_CHILD;
    /**
     * 登录返回的家长信息 JSON。
     */
    public static final String PARENTS_INFO = "parents_info";

    /**
     * Android caches SharedPreferences instances by name, so calling this on every access does not
     * reload the file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // A null value removes the key, which is how Editor.putString treats null.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * 没有该键时返回 null。
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Throws ClassCastException if the key holds a value that is not a String.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * 没有该键时返回 -1。
     */
    public static int getInt(Context context, String key) {
        // -1 stands both for a missing key and for a stored -1. Callers that store -1 need the
        // three-argument form.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Reading as int a key written with putLong throws ClassCastException, so each key must
        // keep a single type.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return getPreferences(context).edit().putLong(key, value).commit();
    }
}
