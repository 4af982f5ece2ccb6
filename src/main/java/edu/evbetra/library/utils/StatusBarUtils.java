/*
 * Adjusts the status bar of an Activity's window: a solid color with optional darkening, full
 * transparency with content drawn under the bar, dark icons, and a height lookup. Color changes
 * need API 21 and dark icons need API 23. On older versions those methods return without doing
 * anything.
 */
package edu.evbetra.library.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类。
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色。
     *
     * @param alpha 0~255，叠加在颜色上的黑色透明度，0 为原色
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag overrides setStatusBarColor, and without
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the color is not drawn, so both flags are set before
        // the color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(blendAlpha(color, alpha));
    }

    /**
     * 状态栏透明，内容延伸到状态栏下面。
     */
    public static void makeStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Existing flags are ORed in so earlier settings such as dark icons survive.
        // LAYOUT_FULLSCREEN lets content extend under the bar, and LAYOUT_STABLE keeps the insets
        // steady.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 状态栏高度（像素）。
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name and returns 0 if it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 状态栏使用深色图标和文字（浅色背景时）。
     */
    public static void setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Adds the flag without clearing others. makeStatusBarTransparent also ORs its flags, so
        // calling it afterwards keeps dark icons.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static int blendAlpha(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Scales each channel toward black and drops the color's own alpha, so the result is
        // opaque. Example: alpha 51 gives a = 0.8, so red 200 becomes (int)(160 + 0.5) = 160.
        // Alpha 255 gives black.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }
}
