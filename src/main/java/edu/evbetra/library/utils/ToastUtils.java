/*
 * Shows short-duration toasts from either a string or a string resource. show and showToast are
 * the same two operations under two names.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * 短提示工具类。
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        // Toast.makeText needs a thread with a Looper, normally the main thread, so these are
        // meant to be called from UI code.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void show(Context context, @StringRes int resId) {
        showToast(context, resId);
    }
}
