/*
 * Lays out visible children left to right in rows, wrapping to a new row when the next child's
 * width plus margins would pass the available width. onMeasure and onLayout apply the same
 * wrapping rule, so positions match the measured size. GONE children take no space. Rows start at
 * 0,0 without the layout's own padding, and each row is as tall as its tallest child including
 * margins.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagLayout extends ViewGroup {
    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Both measure and layout cast child params to MarginLayoutParams, which this factory and
        // the default one supply.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout wraps against the final width, while onMeasure wraps against the spec size.
        int parentWidth = getWidth();
        int left = 0;
        int top = 0;
        int currentRowHeight = 0;

        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                // A child wider than the whole row still starts at left 0 and ends up alone on its
                // row.
                if ((left + childWidth) > parentWidth) {
                    top += currentRowHeight;
                    left = 0;
                    currentRowHeight = 0;
                }
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                // Margins offset the child but are left out of its own bounds.
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                left += childWidth;

                // The row height keeps the tallest child, so the next row starts below it.
                currentRowHeight = Math.max(currentRowHeight, childHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int left = 0;
        int top = 0;
        int currentRowHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);

            if (child.getVisibility() != View.GONE) {
                // childHeight is read after this plain measure, while childWidth is read after
                // measureChildWithMargins, which subtracts padding and margins from the spec.
                child.measure(widthMeasureSpec, heightMeasureSpec);

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // Example: width 300 and children 120 wide with heights 40, 50, 40. The third
                // child wraps (240 + 120 > 300), so top becomes 50, and the result is width 240
                // and height 90.
                if ((left + childWidth) > widthSize) {
                    top += currentRowHeight;
                    //换行
                    left = 0;
                    currentRowHeight = 0;
                }
                left += childWidth;
                currentRowHeight = Math.max(currentRowHeight, childHeight);

                /*得到整个布局的宽高*/
                width = Math.max(width, left);
                height = Math.max(height, top + currentRowHeight);
            }
        }
        // EXACTLY specs keep their size; otherwise the widest row and the total row height are
        // used.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width, (heightMode == MeasureSpec.EXACTLY) ? heightSize : height);
    }

}
