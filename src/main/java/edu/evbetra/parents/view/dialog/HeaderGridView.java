/*
 * Extends GridView with full-width header rows by wrapping the caller's adapter in
 * HeaderViewGridAdapter whenever headers exist. Each header sits inside a FullWidthFixedViewLayout
 * that measures it at the grid's inner width. The wrapper maps the first headers×numColumns
 * positions to header cells and fillers, and shifts every later position onto the wrapped adapter.
 * addHeaderView and setNumColumns keep an existing wrapper in step by notifying its observers. The
 * wrapper holds the grid's own header list, so headers added later appear after that refresh.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items, each header as wide as the grid. A header takes
 * one whole row, i.e. numColumns adapter positions: the header itself in the first column and
 * invisible fillers in the rest. So item positions (in click listeners and getAdapter().getItem)
 * start at headerCount * numColumns, and getAdapter() returns the wrapping adapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Passed by reference to every wrapper. It holds the containers, not the caller's header
     * views.
     */
    private final List<View> headerViews = new ArrayList<>();
    private int numColumns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a full-width header above the items and below the headers added before it.
     */
    public void addHeaderView(View v) {
        FullWidthFixedViewLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        headerViews.add(container);
        ListAdapter adapter = getAdapter();
        // An existing wrapper already sees the shared list, so notifying it is enough. A plain
        // adapter is set again so it gets wrapped now that a header exists.
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        } else if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Values of 0 or less, such as AUTO_FIT (-1), count as one column when header positions
        // are worked out.
        this.numColumns = numColumns > 0 ? numColumns : 1;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(this.numColumns);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is set unchanged, so getAdapter returns the caller's own
        // adapter.
        if (adapter != null && !headerViews.isEmpty()) {
            HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(headerViews, adapter);
            wrapper.setNumColumns(numColumns);
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    /** Holds a header and measures it at the grid's full inner width rather than a column's. */
    private class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Grid's measured width minus its horizontal padding; for example, 1080 with 16 px on
            // each side gives 1048. Before the grid is measured this is 0 or less, and the
            // incoming spec is kept.
            int targetWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (targetWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.getMode(widthMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Puts the header rows in front of the wrapped adapter's items. */
    private static class HeaderViewGridAdapter implements WrapperListAdapter {
        private final List<View> headers;
        private final ListAdapter adapter;
        private final DataSetObservable observable = new DataSetObservable();
        private int numColumns = 1;

        HeaderViewGridAdapter(List<View> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
        }

        void setNumColumns(int numColumns) {
            // Notifies only on a real change, so observers do not rebuild for the same value.
            if (this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        private int headerPositions() {
            // Example: 2 headers in 3 columns take positions 0 to 5.
            return headers.size() * numColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            // Example: 2 headers, 3 columns and 10 items give 16 positions.
            return headerPositions() + adapter.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerPositions()) {
                // Only the header's own cell, the first column of its row, is enabled. With 3
                // columns, positions 0 and 3 are enabled and the fillers are not.
                return position % numColumns == 0;
            }
            return adapter.isEnabled(position - headerPositions());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerPositions()) {
                // Header positions carry no item, so getItem returns null here and getItemId
                // returns -1.
                return null;
            }
            return adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerPositions()) {
                return -1;
            }
            return adapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerPositions()) {
                // The row index picks the header: with 3 columns, position 4 is in row 1, which is
                // the second header.
                View header = headers.get(position / numColumns);
                if (position % numColumns == 0) {
                    // A header view is reused across layouts. It is detached from any other parent
                    // first, because a view can have only one parent.
                    if (header.getParent() instanceof ViewGroup && header.getParent() != parent) {
                        ((ViewGroup) header.getParent()).removeView(header);
                    }
                    return header;
                }
                // The rest of the header's row: an empty cell as high as the header.
                View filler = convertView != null ? convertView : new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                // Copies the header's last laid-out height, which is 0 before its first layout.
                filler.setMinimumHeight(header.getHeight());
                return filler;
            }
            return adapter.getView(position - headerPositions(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerPositions()) {
                // Fillers get the type number just past the wrapped adapter's types, so recycling
                // never hands a filler to that adapter. Headers use
                // ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which AbsListView does not recycle.
                return position % numColumns == 0
                        ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getViewTypeCount();
            }
            return adapter.getItemViewType(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            // One more type for the fillers beside the headers.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            // Headers alone are enough to stop the grid from showing its empty view.
            return adapter.isEmpty() && headers.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered with both sources, so both the wrapped adapter's changes
            // and the header or column changes made here reach the grid.
            observable.registerObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
