package edu.evbetra.base;

import android.content.Context;

/**
 * Told when a module starts up.
 */
public interface MoudleListener {

    void onMoudleStartUp(Context context);
}
