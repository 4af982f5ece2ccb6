/*
 * Generic repository contract for saving, finding, counting, checking and deleting beans of type T
 * keyed by a serializable ID.
 */
package edu.evbetra.base;

import java.io.Serializable;

public interface CrudRepository<T, ID extends Serializable> {

    long count();

    void delete(T entityModel);

    void delete(ID id);

    void delete(Iterable<? extends T> beans);

    void deleteAll();

    boolean exists(ID id);

    Iterable<T> findAll();

    Iterable<T> findAll(Iterable<ID> ids);

    T findOne(ID id);

    <S extends T> S save(S bean);

    <S extends T> Iterable<S> save(Iterable<S> beans);
}
