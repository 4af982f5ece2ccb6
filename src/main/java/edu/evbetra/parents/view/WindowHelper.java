/*
 * Applies per-page window flags and manages closing. With FLAG_HIDE_SOFT_INPUT_ON_CLOSE set,
 * canFinish stays false until requestClose has hidden the keyboard and queued finish on the decor
 * view. The window comes from attach, which must run before setFlags or requestClose.
 */
package edu.evbetra.parents.view;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import edu.evbetra.library.utils.ActivityWindowHelper;

/**
 * 页面窗口的设置：用 flag 说明内容是否铺到状态栏下面、关闭前是否先收起软键盘。
 * setFlags 在布局设置之后调用；Activity 的 finish() 先问 canFinish()，不能马上关闭时交给 requestClose()。
 */
public class WindowHelper {

    /** 内容铺到（透明的）状态栏下面 */
    public static final int FLAG_LAYOUT_UNDER_STATUS_BAR = 0x10000000;
    /** 关闭页面前先收起软键盘，收起后再关闭 */
    public static final int FLAG_HIDE_SOFT_INPUT_ON_CLOSE = 0x20000000;

    private final Activity activity;
    private Window window;
    private int flags;
    /**
     * Set once requestClose begins. It makes canFinish true so the queued finish goes through, and
     * it turns repeated requests into no-ops.
     */
    private boolean closing;

    public WindowHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach(Activity activity) {
        this.window = activity.getWindow();
    }

    public void setFlags(int flags) {
        this.flags = flags;
        if ((flags & FLAG_LAYOUT_UNDER_STATUS_BAR) != 0) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public boolean canFinish() {
        return closing || (flags & FLAG_HIDE_SOFT_INPUT_ON_CLOSE) == 0;
    }

    public void requestClose() {
        if (closing) {
            return;
        }
        closing = true;
        ActivityWindowHelper.hideSoftInput(activity);
        // Posting delays finish until the decor view's message queue reaches it, after the
        // keyboard-hiding call has returned.
        window.getDecorView().post(activity::finish);
    }
}
