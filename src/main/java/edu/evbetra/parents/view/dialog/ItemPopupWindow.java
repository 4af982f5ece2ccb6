/*
 * Shows a full-screen focusable popup that lists text items and has a cancel button, and closes it
 * when the user releases a touch above the list panel. The constructor inflates the content,
 * creates the popup and binds an adapter that starts with an empty array. setItems later swaps in
 * a new array and refreshes the list, and setOnItemClickListener passes clicks straight to the
 * list view. show places the popup with showAtLocation, and dismiss closes it.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.view.InnerListView;

/**
 * 类描述: 用listview实现一个按键选择弹出框 <br/>
 */

public class ItemPopupWindow {

    private PopupWindow popupWindow;
    private InnerListView listView;

    private ItemAdapter adapter;

    /**
     * Starts as an empty array so the adapter has a non-null array before setItems is called.
     */
    private String[] items = new String[0];

    public ItemPopupWindow(Context context) {

        View popwindowContent = LayoutInflater.from(context).inflate(R.layout.common_popwindow_view, null);

        popupWindow = new PopupWindow(popwindowContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes key events, which lets the back key close it.
        popupWindow.setFocusable(true);

        listView = (InnerListView) popwindowContent.findViewById(R.id.pop_window_list_view);
        adapter = new ItemAdapter(context, items);
        listView.setAdapter(adapter);


        popwindowContent.findViewById(R.id.textView_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popwindowContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // top is the panel's top edge inside the content view; an ACTION_UP with a y above
                // it lands on the empty area above the panel and closes the popup.
                int top = v.findViewById(R.id.popupwindow_linearlayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        popupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the content root, including
                // those below the panel's top, which change nothing.
                return true;
            }
        });

        //设置menu的弹出和退出动画
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);

    }


    /**
     * 关闭弹出框
     */
    public void dismiss() {
        popupWindow.dismiss();

    }

    /**
     * gravity, x and y go straight to showAtLocation, which uses the given view only to find its
     * window.
     */
    public void show(View view, int gravity, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, gravity,
                    x, y);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // A null listener is ignored, so a listener that is already set cannot be cleared through
        // this method.
        if (onItemClickListener != null) {
            listView.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setItems(String[] items) {
        adapter.setItems(items);
    }


    private class ItemAdapter extends BaseAdapter {
        private Context context;

        private String[] items;

        public ItemAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        /**
         * notifyDataSetChanged makes the list rebuild its rows from the new array; null is
         * accepted and gives an empty list, because getCount returns 0.
         */
        public void setItems(String[] items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            // A null array or an out-of-range position returns an empty string instead of
            // throwing.
            return items == null || position < 0 || position >= items.length ? "" : items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // New rows are inflated once and keep their TextView in a ViewHolder tag, so recycled
            // rows reuse it without another findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popwindow_item_text, null);
                viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.text_content));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(items[position]);

            return convertView;
        }

        class ViewHolder {
            public TextView textView;

            public ViewHolder(TextView textView) {
                this.textView = textView;
            }

        }
    }
}
