package edu.evbetra.student.http;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The result of an API call made through ApiFactory: the request runs on the io scheduler and its
 * result arrives on the main thread.
 */
public final class NetworkObservable<T> extends Observable<T> {

    private final Observable<T> source;

    NetworkObservable(Observable<T> upstream) {
        source = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }
}
