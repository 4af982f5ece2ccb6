/*
 * A page of results: its items and whether more pages follow.
 */
package edu.evbetra.recyclerview;

import java.util.List;

public interface Listable<T> {
    List<T> getList();

    boolean hashMore();
}
