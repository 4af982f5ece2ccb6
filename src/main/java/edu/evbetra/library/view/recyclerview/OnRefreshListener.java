package edu.evbetra.library.view.recyclerview;

/**
 * Called when the list is pulled down far enough to refresh.
 */
public interface OnRefreshListener {
    void onRefresh();
}
