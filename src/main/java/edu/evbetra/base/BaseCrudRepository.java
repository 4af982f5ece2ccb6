/*
 * In-memory CrudRepository that keys each bean by getId() in a LinkedHashMap, so findAll iterates
 * in the order ids were first saved.
 */
package edu.evbetra.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BaseCrudRepository<ID extends Serializable, T extends Bean<ID>> implements CrudRepository<T, ID> {

    private final LinkedHashMap<ID, T> mDatas = new LinkedHashMap<>(0x10);

    @Override
    public long count() {
        return mDatas.size();
    }

    @Override
    public void delete(T entityModel) {
        mDatas.remove(entityModel.getId());
    }

    @Override
    public void delete(ID id) {
        mDatas.remove(id);
    }

    @Override
    public void delete(Iterable<? extends T> beans) {
        for (T bean : beans) {
            delete(bean);
        }
    }

    @Override
    public void deleteAll() {
        mDatas.clear();
    }

    @Override
    public boolean exists(ID id) {
        return mDatas.containsKey(id);
    }

    @Override
    public Iterable<T> findAll() {
        // Returns the map's live values view, not a copy, so later saves and deletes show through
        // it.
        return mDatas.values();
    }

    @Override
    public Iterable<T> findAll(Iterable<ID> ids) {
        ArrayList<T> valueList = new ArrayList<>(0x10);
        for (ID element : ids) {
            // An id with no stored bean adds null, keeping one entry per requested id in request
            // order.
            valueList.add(mDatas.get(element));
        }
        return valueList;
    }

    @Override
    public T findOne(ID id) {
        return mDatas.get(id);
    }

    @Override
    public <S extends T> S save(S bean) {
        // Saving an id already present replaces the bean but keeps its original position in
        // iteration order.
        mDatas.put(bean.getId(), bean);
        return bean;
    }

    @Override
    public <S extends T> Iterable<S> save(Iterable<S> beans) {
        for (S s : beans) {
            save(s);
        }
        return beans;
    }
}
