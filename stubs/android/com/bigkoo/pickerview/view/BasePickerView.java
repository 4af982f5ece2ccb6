// Stand-in for bigkoo PickerView's BasePickerView (library not served): the dialog the pickers show, with their
// wheels, a cancel and a confirm button; confirm hands the picked value to the picker's listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;

public abstract class BasePickerView {
    protected final Context context;
    /** The row of wheels shown in the dialog. */
    protected final LinearLayout wheels;
    private boolean cancelable = true;

    public BasePickerView(Context context) {
        this.context = context;
        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
    }

    /** Whether a tap outside or Back closes the picker without picking. */
    public BasePickerView setCancelable(boolean isCancelable) {
        cancelable = isCancelable;
        return this;
    }

    public void show() {
        if (wheels.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) wheels.getParent()).removeView(wheels);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onConfirm();
                    }
                })
                .create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /** The user confirmed: report the value the wheels show. */
    protected abstract void onConfirm();
}
