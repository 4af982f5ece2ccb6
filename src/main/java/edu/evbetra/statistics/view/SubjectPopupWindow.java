package edu.evbetra.statistics.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉选择弹窗（科目、年级、班级）
 * Opened with a full-size height under a title or filter bar; from Android 7 on a MATCH_PARENT
 * popup shown as a drop-down covers the whole screen, so its height is cut to the space below
 * the anchor.
 */
public class SubjectPopupWindow extends PopupWindow {

    public SubjectPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
