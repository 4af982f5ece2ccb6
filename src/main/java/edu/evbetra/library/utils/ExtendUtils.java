/*
 * Static helpers that ask the system about connectivity and about the app's own version name; each
 * returns a neutral value instead of throwing.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与应用信息工具类。
 */
public class ExtendUtils {

    /**
     * 当前是否有已连接的网络。
     */
    public static boolean hasNetWork(Context context) {
        // The service lookup can return null, and that case is treated as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when no network is active. A network that exists but
        // is not yet connected also counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 应用的 versionName，取不到时返回空串。
     */
    public static String getAppVersionName(Context context) {
        try {
            // The checked NameNotFoundException must still be caught. A versionName that is null
            // comes back as the empty string.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
