/*
 * Thin static facade that forwards each call to PreferencesUtils, so values written through either
 * class can be read back through the other.
 */
package edu.evbetra.library.utils;

import android.content.Context;

/**
 * 旧版页面使用的本地存储工具，与 PreferencesUtils 读写同一文件、同一组键。
 */
public class PreferenceUtils {

    /**
     * 当前选中孩子的 JSON，与 PreferencesUtils.CURRENT_CHILD 相同。
     */
    public static final String KEY_CURRENT_CHILD = PreferencesUtils.CURRENT_CHILD;
    /**
     * A second alias for the same key, so KEY_CHILD and KEY_CURRENT_CHILD are interchangeable.
     */
    public static final String KEY_CHILD = PreferencesUtils.CURRENT_CHILD;

    /**
     * Returns whether the synchronous commit succeeded.
     */
    public static boolean putString(Context context, String key, String value) {
        return PreferencesUtils.putString(context, key, value);
    }

    public static String getString(Context context, String key) {
        return PreferencesUtils.getString(context, key);
    }

    public static boolean putInt(Context context, String key, int value) {
        return PreferencesUtils.putInt(context, key, value);
    }

    /**
     * Unlike the two-argument PreferencesUtils.getInt, this always requires an explicit default.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return PreferencesUtils.getInt(context, key, defaultValue);
    }
}
