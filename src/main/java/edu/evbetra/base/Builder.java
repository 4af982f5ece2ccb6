/*
 * Single-method factory contract returning a built T.
 */
package edu.evbetra.base;

public interface Builder<T> {
    T build();
}
