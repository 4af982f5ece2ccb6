/*
 * Paging iterator that keeps one shared PageSupport and advances it before asking the subclass for
 * the next page's observable. When the page input supports last ids it pages by last id, otherwise
 * by page number. hasNext only reports the finished flag, which the caller sets through
 * setFinished after a response. reset clears that flag and restarts from the first page.
 */
package edu.evbetra.recyclerview;

import android.support.annotation.CallSuper;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.PageSupport;

import io.reactivex.Observable;

public abstract class AbstractRefreshIterator<T extends BaseResponse & Listable> implements LastIdSupport, RefreshIterator<T> {
    private final PageSupport mPageInput;


    private boolean isFinish = false;

    /**
     * Last id given through setLastId; it stays 0 until set and is applied on the next call to
     * next().
     */
    private long nextId;


    public AbstractRefreshIterator(PageSupport pageInput) {
        mPageInput = pageInput;
    }


    protected abstract Observable<T> getObservable(PageSupport pageInput);

    public PageSupport getPageInput() {
        return mPageInput;
    }

    @Override
    public boolean hasNext() {
        return !isFinish;
    }

    @Override
    public Observable<T> next() {
        if (mPageInput instanceof LastIdSupport) {
            ((LastIdSupport) mPageInput).setLastId(nextId);
        } else {
            mPageInput.nextPage();
        }
        return getObservable(mPageInput);
    }

    /**
     * Subclasses that override reset must call this, so the finished flag and the page are
     * cleared.
     */
    @CallSuper
    @Override
    public Observable<T> reset() {
        isFinish = false;
        mPageInput.resetPage();
        return getObservable(mPageInput);
    }

    /**
     * 设置是否到结尾,，应该被调用 在 {@link RefreshIterator#reset()} ()} 或者{@link RefreshIterator#next()}后
     *
     * @param isFinish 是否到结尾
     */
    @Override
    public void setFinished(boolean isFinish) {
        this.isFinish = isFinish;
    }

    @Override
    public void setLastId(long nextId) {
        this.nextId = nextId;
    }
}
