package edu.evbetra.base;

import android.content.Context;

import edu.evbetra.callback.BinaryFunction;
import edu.evbetra.student.module.main.entity.BaseResponse;

/**
 * Holds the check CommonSubscriber runs on each response to tell whether it means the session
 * has ended; by default no response does.
 */
public final class HandlerLogoutHanderHolder {

    private static final BinaryFunction<Context, BaseResponse, Boolean> mLogoutHandler = (context, response) -> false;

    private HandlerLogoutHanderHolder() {
    }

    public static BinaryFunction<Context, BaseResponse, Boolean> getmLogoutHandler() {
        return mLogoutHandler;
    }
}
