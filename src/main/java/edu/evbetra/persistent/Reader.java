/*
 * Contract for loading the object stored under a QueryKey; implementations may throw any
 * exception.
 */
package edu.evbetra.persistent;

public interface Reader {
    Object read(QueryKey queryKey) throws Exception;
}
