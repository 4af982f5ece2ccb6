/*
 * Single-method callback that hands one result of type T back to the caller.
 */
package edu.evbetra.parents.utils.callback;

/**
 * 把一个结果交回给调用方。
 */
public interface Callback<T> {
    void onResult(T result);
}
