// Stand-in for handmark PullToRefresh's EmptyViewMethodAccessor (library not served): an inner list view whose own
// setEmptyView goes to the pull view, while setEmptyViewInternal reaches the list's real setEmptyView.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
