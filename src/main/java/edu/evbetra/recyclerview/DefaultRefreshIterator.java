/*
 * Refresh iterator whose page requests come from a supplied factory instead of from a subclass.
 */
package edu.evbetra.recyclerview;

import edu.evbetra.callback.ValueSupplier;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.PageSupport;

import io.reactivex.Observable;

public class DefaultRefreshIterator<T extends BaseResponse & Listable> extends AbstractRefreshIterator<T> {

    private ValueSupplier<Observable<T>> observableSupplier;

    public DefaultRefreshIterator(PageSupport pageInput) {
        super(pageInput);
    }

    /**
     * The page input is not passed on. The supplier is called after the shared page input has been
     * reset or advanced, and it must be set before reset or next is called.
     */
    @Override
    protected Observable<T> getObservable(PageSupport pageInput) {
        return observableSupplier.get();
    }

    public DefaultRefreshIterator<T> setObservableSupplier(ValueSupplier<Observable<T>> input) {
        observableSupplier = input;
        return this;
    }
}
