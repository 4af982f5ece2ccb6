/*
 * Writes a throwable's full stack trace to logcat at error level under the tag "DebugUtil".
 */
package edu.evbetra.base;

import android.util.Log;

public final class DebugUtil {

    private static final String TAG = "DebugUtil";

    private DebugUtil() {
    }

    public static void printStackTraceToLogcat(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
