/*
 * Contract for loading a Serializable payload by QueryKey and saving one, each returned as an
 * RxJava Observable.
 */
package edu.evbetra.base;

import edu.evbetra.persistent.QueryKey;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.io.Serializable;

import io.reactivex.Observable;

public interface ResourceLoader<T extends Serializable> {

    Observable<BaseData<T>> load(QueryKey key);

    Observable<BaseResponse> save(QueryKey key, T payload);
}
