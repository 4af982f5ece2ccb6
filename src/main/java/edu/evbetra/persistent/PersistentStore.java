/*
 * Combines the Reader and Writer contracts into one store, redeclaring both methods without
 * checked exceptions.
 */
package edu.evbetra.persistent;

public interface PersistentStore extends Writer, Reader {

    @Override
    Object read(QueryKey queryKey);

    @Override
    boolean write(QueryKey key, Object data);

}
