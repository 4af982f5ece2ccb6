package edu.evbetra.base;

import android.content.Context;

/**
 * Passes the start-up on to each listener it was made with, in order.
 */
public class ComposedMoudleListener implements MoudleListener {

    private final MoudleListener[] mListeners;

    public ComposedMoudleListener(MoudleListener... listeners) {
        mListeners = listeners;
    }

    @Override
    public void onMoudleStartUp(Context context) {
        for (MoudleListener listener : mListeners) {
            listener.onMoudleStartUp(context);
        }
    }
}
