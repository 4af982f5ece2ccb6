/*
 * Contract for storing an object under a QueryKey and reporting success; implementations may throw
 * any exception.
 */
package edu.evbetra.persistent;

public interface Writer {
    boolean write(QueryKey queryKey, Object data) throws Exception;
}
