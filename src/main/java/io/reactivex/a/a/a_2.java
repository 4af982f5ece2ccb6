package io.reactivex.a.a;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

/**
 * Static hooks applied to Scheduler creation; with no hook set, input passes through unchanged.
 */
public final class a_2 {
    private static volatile Function<Scheduler, Scheduler> b;
    private static volatile Function<Callable<Scheduler>, Scheduler> a;

    /**
     * Checked exceptions from the Callable are rethrown unchecked; a null Scheduler is rejected.
     */
    static Scheduler b(Callable<Scheduler> run) {
        Scheduler cs;
        try {
            cs = run.call();
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }

        if (cs == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }

        return cs;
    }

    static <T, R> R a(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    /**
     * The hook result gets the same null check as b.
     */
    static Scheduler a(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> g) {
        Scheduler cs;
        // raw arguments select the generic overload instead of this method
        cs = (Scheduler) a((Function) f, (Object) g);

        if (cs == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }

        return cs;

    }

    public static Scheduler a(Callable<Scheduler> c) {
        if (c == null) {
            throw new NullPointerException("scheduler == null");
        }

        // The volatile field is read once so a concurrent reset cannot slip between the null check
        // and the call.
        Function<Callable<Scheduler>, Scheduler> f = a;
        if (f == null) {
            return b(c);
        }

        return a(f, c);
    }

    public static Scheduler a(Scheduler schedulerInstance) {
        if (schedulerInstance == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Scheduler, Scheduler> f = b;
        if (f == null) {
            return schedulerInstance;
        }

        return a(f, schedulerInstance);

    }


}
