package edu.evbetra.base;

/**
 * The failure consumer used when a caller gives none: the error is logged.
 */
public final class DefaultErrorComsumer {

    private DefaultErrorComsumer() {
    }

    public static void handle(Throwable throwable) {
        DebugUtil.printStackTraceToLogcat(throwable);
    }
}
