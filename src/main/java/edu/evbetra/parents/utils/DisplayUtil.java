/*
 * Reads a screen measure from the platform's resources.
 */
package edu.evbetra.parents.utils;

import android.content.Context;

/**
 * 屏幕尺寸相关的工具方法。
 */
public class DisplayUtil {

    /**
     * 状态栏高度（像素），系统没有该尺寸时为 0。
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier gives 0 when the platform has no such dimen, so the height is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
