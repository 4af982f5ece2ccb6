/*
 * Lays children out left to right and wraps to a new row when the next child, margins included,
 * would go past the available width. onMeasure walks the children once to find the widest row and
 * the sum of row heights, and these become the view's size unless the spec is exact. onLayout
 * splits the children into rows again against the actual width, keeps them in rows and rowHeights,
 * and places each row below the previous one. Both passes cast every child's params to
 * MarginLayoutParams.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XCFlowLayout extends ViewGroup {

    /**
     * 保存所有的view
     */
    private List<List<View>> rows = new ArrayList<List<View>>();

    /**
     * 保存每行的高度
     */
    private List<Integer> rowHeights = new ArrayList<Integer>();


    public XCFlowLayout(Context context) {
        this(context, null);
    }

    public XCFlowLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public XCFlowLayout(Context context, AttributeSet attributeSet,
                        int defStyle) {
        super(context, attributeSet, defStyle);

    }

    /**
     * 子View使用MarginLayoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        // Children inflated from XML get MarginLayoutParams, which measure and layout cast every
        // child's params to. Children added from code need them too.
        return new MarginLayoutParams(getContext(), attributeSet);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    /**
     * rows and rowHeights are rebuilt from scratch on every layout pass and stay index-parallel:
     * rowHeights.get(i) is the tallest child in rows.get(i), vertical margins included.
     */
    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {

        rows.clear();
        rowHeights.clear();

        // 存储每一行所有的childView
        List<View> lineViews = new ArrayList<View>();

        // 每一行的高度

        int lineWidth = 0;

        int lineHeight = 0;

        int parentWidth = getWidth();

        // 遍历所有的孩子
        int cCount = getChildCount();
        for (int index = 0; index < cCount; index++) {
            View child = getChildAt(index);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // 如果需要换行
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > parentWidth) {
                // 记录LineHeight
                rowHeights.add(lineHeight);
                // 记录当前行的Views
                rows.add(lineViews);
                // 重置行的宽高
                lineWidth = 0;
                // The row is closed before the child that does not fit is added. If the first
                // child alone is wider than the parent, this records an empty row of height 0
                // first, which moves nothing.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                // 重置view的集合
                lineViews = new ArrayList();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);

        }

        // The loop closes a row only when a child overflows, so the last row is added here; with
        // no children this adds one empty row of height 0.
        rowHeights.add(lineHeight);
        rows.add(lineViews);


        // 设置子View的位置
        int left = 0;
        int top = 0;

        // 获得行数
        int lineNums = rows.size();

        // Example with a 300-pixel parent and three children 120 wide and 40, 50 and 30 tall: the
        // rows are [first, second] with height 50 and [third] with height 30, so the third child
        // is placed at top 50.
        for (int i = 0; i < lineNums; i++) {
            // 每一行的所有的views
            lineViews = rows.get(i);
            lineHeight = rowHeights.get(i);

            // 当前left、top
            left = 0;

            //遍历当前行所有的View
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);

                // GONE children are not placed and do not move left forward.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // 为子View进行布局
                int lc = left + lp.leftMargin;
                // Children align to the top of their row, so a shorter child leaves space below
                // it.
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();


                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;

            }

            // Rows stack with no extra spacing; vertical gaps come only from the child margins
            // already counted in each row height.
            top += lineHeight;
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //父ViewGroup传递给我们的宽、高的sepc
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec
                .getMode(widthMeasureSpec);
        int heightSize = MeasureSpec
                .getSize(heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //计算出测量后的宽和高
        int width = 0;
        int height = 0;



        int lineWidth = 0;
        int lineHeight = 0;

        //获取子view
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {

            View child = getChildAt(i);

            // measureChild does not take the child's margins into account, so they are added
            // separately below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // 得到layoutParams
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            // Same example as in onLayout, with widths of 120 against a 300 limit and heights of
            // 40, 50 and 30: after the second child the row is 240 wide and 50 tall. The third
            // child overflows (360 > 300), so width becomes 240, height becomes 50, and the third
            // child starts a new row.
            if (lineWidth + childWidth > widthSize) {
                //对比得到最大宽度
                width = Math.max(width, lineWidth);
                //重置lineWidth
                lineWidth = childWidth;
                // 记录行高
                height += lineHeight;
                lineHeight = childHeight;
            }else{
                //记录行宽
                lineWidth += childWidth;
                //每一行的高度取决于每个子ViewGroup的最大高度
                lineHeight = Math.max(lineHeight, childHeight);
            }

            //如果是最后所有元素
            if(i == cCount - 1){
                // No overflow ever closes the last row, so it is added here: in the example width
                // stays 240 and height becomes 50 + 30 = 80. With no children this branch never
                // runs and both values stay 0.
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }



        }

        // The super call goes first, so the sizes worked out above are the ones that stay.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // An EXACTLY spec keeps the parent's given size; any other mode takes the size computed
        // from the rows.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY?widthSize:width,heightMode == MeasureSpec.EXACTLY?heightSize:height);

    }
}
