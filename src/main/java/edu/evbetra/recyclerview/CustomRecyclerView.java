/*
 * IRecyclerView preset with this module's refresh header and load-more footer layouts, with both
 * pull-to-refresh and load-more switched on. Every constructor chains to the three-argument one,
 * so init runs once whichever constructor is used.
 */
package edu.evbetra.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import edu.evbetra.library.view.recyclerview.IRecyclerView;

/**
 * 自定义封装的IRecycleView
 */
public class CustomRecyclerView extends IRecyclerView {

    public CustomRecyclerView(Context context) {
        this(context, null, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setRefreshHeaderView(R.layout.recycler_refresh_header);
        setLoadMoreFooterView(R.layout.recycler_load_more_view);

        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
    }
}
