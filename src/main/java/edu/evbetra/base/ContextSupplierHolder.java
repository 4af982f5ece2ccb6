package edu.evbetra.base;

import android.content.Context;

import edu.evbetra.callback.ValueSupplier;

/**
 * Holds the application context for code that has none at hand.
 */
public final class ContextSupplierHolder {

    private static ValueSupplier<Context> sContextSupplier;

    private ContextSupplierHolder() {
    }

    public static ValueSupplier<Context> getContextSupplier() {
        return sContextSupplier;
    }

    public static void setContextSupplier(ValueSupplier<Context> contextSupplier) {
        sContextSupplier = contextSupplier;
    }
}
