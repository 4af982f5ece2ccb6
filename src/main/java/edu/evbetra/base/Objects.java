/*
 * Null helpers: requireNonNull throws NullPointerException with the given message, and
 * nullOrDefault returns the fallback when the value is null.
 */
package edu.evbetra.base;

public final class Objects {

    private Objects() {
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static <T> T nullOrDefault(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }
}
