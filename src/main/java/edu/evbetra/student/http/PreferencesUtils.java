/*
 * Reads and writes long values in the app's default SharedPreferences; putLong uses apply(), so
 * the new value is visible in memory at once while the disk write happens in the background.
 */
package edu.evbetra.student.http;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
