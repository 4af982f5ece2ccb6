/*
 * Switches a TextView between three lines and unlimited lines on each click. The expanded flag for
 * each list position is kept in a SparseBooleanArray shared by every instance built with the same
 * Context. setContent binds the text and position and reapplies the stored state, so a recycled
 * view shows the state of its new row.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 可展开的文字：收起时只显示前几行（末尾省略），点一下展开全文，再点收起。
 * 列表里按 setContent 给的位置记住每一行是否展开（同一界面的各个视图共用），行被复用时不会带错状态。
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    /**
     * Weak keys let a Context's entry be dropped once that Context is otherwise unreachable.
     */
    private static final Map<Context, SparseBooleanArray> EXPANDED = new WeakHashMap<>();

    private final SparseBooleanArray expandedPositions;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SparseBooleanArray positions = EXPANDED.get(context);
        if (positions == null) {
            positions = new SparseBooleanArray();
            EXPANDED.put(context, positions);
        }
        expandedPositions = positions;
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    public void setContent(CharSequence content, int position) {
        this.position = position;
        setText(content);
        showState();
    }

    private void showState() {
        // A position that was never toggled reads false and stays collapsed.
        setMaxLines(expandedPositions.get(position) ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    @Override
    public void onClick(View v) {
        expandedPositions.put(position, !expandedPositions.get(position));
        showState();
    }
}
