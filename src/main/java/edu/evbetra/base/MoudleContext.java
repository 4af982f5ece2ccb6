package edu.evbetra.base;

import android.content.Context;

/**
 * A module that is set up once with the application context and torn down with destory().
 */
public interface MoudleContext {

    void init(Context context);

    void destory();
}
