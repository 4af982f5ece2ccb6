package edu.evbetra.stubserver;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * A handler throws this to answer HTTP 200 with {"retcode": code, "msg": msg}: the app's way of
 * saying a call failed. retcode 0 is success and is never thrown.
 */
public class ApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public static final int NOT_LOGGED_IN = 1;
    public static final int BAD_PARAM = 2;
    public static final int NOT_FOUND = 3;
    public static final int DENIED = 4;
    public static final int EXISTS = 5;

    public final int retcode;

    public ApiException(int retcode, String msg) {
        super(msg);
        this.retcode = retcode;
    }
}
