/*
 * RadioGroup that also keeps RadioButtons nested one level down in LinearLayout children mutually
 * exclusive. addView wires a touch handler onto each RadioButton inside an added LinearLayout. On
 * release, that handler checks its button, unchecks every other button at either depth, and
 * reports the button id to the listener kept by setOnCheckedChangeListener. Direct RadioButton
 * children are still handled by the stock RadioGroup.
 */
package edu.evbetra.statistics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 所包含btn的任意子控件被点中都会引起其所包含的btn中的选中项刷新
 */
public class MRadioGroup extends RadioGroup {
    private OnCheckedChangeListener checkListener;

    public MRadioGroup(Context context) {
        super(context);
    }

    public MRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reaches only direct children and the children of direct LinearLayouts; buttons nested deeper
     * are left checked.
     */
    private void uncheckOthers(RadioButton rb) {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; ++i) {
            View c = getChildAt(i);
            if (c instanceof RadioButton) {
                if (c != rb) {
                    ((RadioButton) c).setChecked(false);
                }
            } else if (c instanceof LinearLayout) {
                int subcnt = ((LinearLayout) c).getChildCount();
                for (int j = 0; j < subcnt; ++j) {
                    View subc = ((LinearLayout) c).getChildAt(j);
                    if (subc instanceof RadioButton) {
                        RadioButton srb = (RadioButton) subc;
                        if (srb != rb) {
                            srb.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only buttons already inside the LinearLayout when it is added get the handler; buttons
        // added to it later are not wired.
        if (child instanceof LinearLayout) {
            int cnt = ((LinearLayout) child).getChildCount();
            for (int i = 0; i < cnt; ++i) {
                View c = ((LinearLayout) child).getChildAt(i);
                if (c instanceof RadioButton) {
                    final RadioButton radioButton = (RadioButton) c;
                    radioButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Every event is consumed, so the button's own click handling never
                            // runs. The check happens on release wherever the finger ends up.
                            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                                return true;
                            }
                            radioButton.setChecked(true);
                            uncheckOthers(radioButton);
                            // 响应点击事件
                            if (checkListener != null) {
                                checkListener.onCheckedChanged(MRadioGroup.this, radioButton.getId());
                            }
                            return true;
                        }
                    });
                }
            }

        }

        super.addView(child, index, params);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept here because the stock group reports only its direct buttons; passing it on to
        // super as well keeps those reports.
        this.checkListener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
