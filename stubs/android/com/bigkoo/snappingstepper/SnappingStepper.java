// Stand-in for SnappingStepper's SnappingStepper (library not served): a "−  value  +" stepper for a whole number
// between a minimum and a maximum; each step by the user is reported to its value change listener
// (setValue from code is not).
package com.bigkoo.snappingstepper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.snappingstepper.listener.SnappingStepperValueChangeListener;

public class SnappingStepper extends LinearLayout {
    private final TextView minusButton;
    private final TextView valueText;
    private final TextView plusButton;
    private int value;
    private int minValue = 0;
    private int maxValue = 100;
    private SnappingStepperValueChangeListener listener;

    public SnappingStepper(Context context) {
        this(context, null);
    }

    public SnappingStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusButton = button(context, "−", -1);
        addView(minusButton);
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextColor(Color.DKGRAY);
        valueText.setMinWidth(dp(40));
        addView(valueText);
        plusButton = button(context, "+", 1);
        addView(plusButton);
        showValue();
    }

    /** Shows {@code value} as given (the range only bounds the user's steps, whatever order they are set in). */
    public void setValue(int value) {
        this.value = value;
        showValue();
    }

    public int getValue() {
        return value;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        showValue();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        showValue();
    }

    public void setOnValueChangeListener(SnappingStepperValueChangeListener listener) {
        this.listener = listener;
    }

    private void step(int delta) {
        int next = Math.max(minValue, Math.min(maxValue, value + delta));
        if (next == value || (delta > 0 ? next < value : next > value)) {
            return;
        }
        value = next;
        showValue();
        if (listener != null) {
            listener.onValueChange(this, value);
        }
    }

    private void showValue() {
        valueText.setText(String.valueOf(value));
        minusButton.setEnabled(value > minValue);
        plusButton.setEnabled(value < maxValue);
    }

    private TextView button(Context context, String text, final int delta) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setMinWidth(dp(32));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(delta);
            }
        });
        return tv;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
