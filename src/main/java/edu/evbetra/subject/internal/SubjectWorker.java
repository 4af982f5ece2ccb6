/*
 * Callable task whose call may return null; implementers must override getComsumerHandler, whose
 * default throws.
 */
package edu.evbetra.subject.internal;

import android.support.annotation.Nullable;

import edu.evbetra.base.BaseComsumerHandler;

import java.util.concurrent.Callable;

public interface SubjectWorker<T> extends Callable<T> {

    default BaseComsumerHandler<T> getComsumerHandler() {
        throw new RuntimeException("must implements this method");
    }

    @Nullable
    @Override
    T call();
}
