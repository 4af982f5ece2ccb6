package edu.evbetra.library.view.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter that wraps another one, which it hands back.
 */
public interface WrappedAdapterProvider {
    RecyclerView.Adapter getWrappedAdapter();
}
