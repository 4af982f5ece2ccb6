package edu.evbetra.recyclerview;

import edu.evbetra.student.module.main.entity.BaseResponse;

import io.reactivex.Observable;

import java.util.Iterator;

/**
 *
 * 刷新迭代器，封装了重置和迭代两个基本操作
 *
 *
 * @param <T> response的类型
 */
public interface RefreshIterator<T  extends BaseResponse & Listable> extends Iterator<Observable<T>> {

    /**
     * 重置迭代器，返回从第一页开始的数据
     *
     * @return first page's data observable
     */
    Observable<T> reset();

    /**
     * 设置是否到结尾,，应该被调用 在 {@link RefreshIterator#reset()} ()} 或者{@link RefreshIterator#next()}后
     *
     * @param isFinish 是否到结尾
     */
    void setFinished(boolean isFinish);
}
