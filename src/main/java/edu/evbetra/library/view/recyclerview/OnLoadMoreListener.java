package edu.evbetra.library.view.recyclerview;

/**
 * Called when the list is scrolled to its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
