/*
 * Shows a list of items as a full-width popup at a given vertical offset, over a translucent
 * backdrop that fills the rest of the space below. Clicking an item dismisses the popup and then
 * reports that item; clicking the backdrop only dismisses it. Every dismissal, including one
 * caused by a selection, reaches the listener's onDismiss through the dismiss listener.
 */
package edu.evbetra.parents.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 筛选条下方弹出的单选列表（年级、题型），每项显示其 toString()；点选一项后关闭并回调，
 * 点列表外的半透明区域只关闭。
 */
public class FilterPopupWindow<T> extends PopupWindow {

    private final Activity activity;

    public FilterPopupWindow(Activity activity, final List<T> items, final GradePickerListener<T> listener) {
        super(activity);
        this.activity = activity;
        FrameLayout root = new FrameLayout(activity);
        // Black backdrop with alpha 0x80, so the page behind stays partly visible.
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(v -> dismiss());
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // dismiss runs the dismiss listener right away, so onDismiss is called before
            // onSelected when an item is picked.
            dismiss();
            listener.onSelected(items.get(position));
        });
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(listener::onDismiss);
    }

    /**
     * 显示在距窗口顶部 offsetY 像素处，占满其下的屏幕。
     */
    public void show(int offsetY) {
        // Height is the screen height minus the offset; for example, a 1920 px screen with offset
        // 300 gives 1620 px.
        setHeight(activity.getResources().getDisplayMetrics().heightPixels - offsetY);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, offsetY);
    }

    public interface GradePickerListener<T> {
        void onSelected(T item);

        void onDismiss();
    }
}
