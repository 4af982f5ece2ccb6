/*
 * Empties the app's internal and external cache directories by deleting everything inside them,
 * while both root directories stay in place.
 */
package edu.evbetra.library.utils;

import android.content.Context;

import java.io.File;

/**
 * 本地缓存工具类。
 */
public class CacheUtils {

    /**
     * 删除应用缓存目录（内部与外部）下的全部文件，目录本身保留。
     */
    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    /**
     * Deletes depth-first: a subdirectory's contents go before the subdirectory itself, because
     * File.delete cannot remove a non-empty directory. A null dir, such as missing external
     * storage, or a null listing ends the call quietly.
     */
    private static void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            // The boolean result of delete is not checked, so entries that cannot be removed are
            // left behind without any error.
            file.delete();
        }
    }
}
