/*
 * Loads and saves one Serializable type through a PersistentStore on an RxJava io thread,
 * delivering retcode-bearing results on the Android main thread. The constructor finds that type
 * from the subclass's generic superclass chain and keeps it in mClass, which loadInternal uses to
 * check what the store returns.
 */
package edu.evbetra.base;

import android.content.Context;
import android.support.annotation.NonNull;

import edu.evbetra.persistent.PersistentStore;
import edu.evbetra.persistent.PersistentStoreFactory;
import edu.evbetra.persistent.QueryKey;
import edu.evbetra.student.module.main.entity.BaseResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static java.util.Objects.requireNonNull;

public class BaseResourceLoader<T extends Serializable> implements ResourceLoader<T> {

    private Class mClass;

    public BaseResourceLoader() {
        // Climbs from the runtime class towards BaseResourceLoader, recording bindings. Example:
        // Foo extends Mid<User> and Mid<X> extends BaseResourceLoader<X>; Mid<User> binds X to
        // User, then BaseResourceLoader<X> stops the loop and X resolves to User.
        Type baseClass = getClass();
        // Type arguments that intermediate generic subclasses bind, by the type variable they fill.
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        while (true) {
            if (Object.class.equals(baseClass)) {
                break;
            }
            if (!(baseClass instanceof Class)) {
                ParameterizedType parameterized = (ParameterizedType) baseClass;
                TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    // An argument that is itself a variable bound lower in the chain is replaced
                    // by that binding.
                    bound.put(variables[i], bound.containsKey(arguments[i]) ? bound.get(arguments[i]) : arguments[i]);
                }
                baseClass = parameterized.getRawType();
                continue;
            }
            if (((Class<?>) baseClass).isInterface()) {
                break;
            }

            baseClass = ((Class<?>) baseClass).getGenericSuperclass();
            if ((baseClass instanceof ParameterizedType)) {
                if (((ParameterizedType) baseClass).getRawType().equals(BaseResourceLoader.class)) {
                    break;
                }
            }
        }


        // An instance made directly as BaseResourceLoader, or from a raw subclass, reaches Object,
        // leaves mClass null and fails requireNonNull; an anonymous subclass like new
        // BaseResourceLoader<User>(){} works.
        if (baseClass instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) baseClass).getActualTypeArguments();
            // A type argument that is still not a Class, such as a type variable no subclass
            // binds, fails the cast here.
            if (types.length == 1) {
                mClass = (Class) (bound.containsKey(types[0]) ? bound.get(types[0]) : types[0]);
            } else {
                throw new RuntimeException("T extends Serializable");
            }
        }
        requireNonNull(mClass,"mClass=null");
    }

    /**
     * Deferred: the callable runs on an io thread per subscription and its result is emitted on
     * the main thread.
     */
    private <T> Observable<T> fromCallable(Callable<T> supplier) {
        return Observable.fromCallable(supplier)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @NonNull
    private PersistentStore getPersistentContext() {
        return PersistentStoreFactory.create(ContextSupplierHolder.getContextSupplier().get());
    }

    private BaseData<T> loadInternal(QueryKey key) {
        Object payload = getPersistentContext().read(key);
        BaseData<T> baseData = new BaseData<>();
        // A stored mClass instance becomes the data; nothing stored gives retcode 1; an object of
        // another class gives retcode 3 and no data.
        if (mClass.isInstance(payload)) {
            baseData.setData((T) payload);
        } else if (payload == null) {
            baseData.setRetcode(1);
        } else {
            baseData.setRetcode(3);
        }
        return baseData;
    }

    @NonNull
    private BaseResponse saveInternal(QueryKey key, T payload) {
        BaseResponse baseResponse = new BaseResponse();
        boolean result = getPersistentContext().write(key, payload);
        // A failed write is reported as retcode 2; otherwise the retcode is left unset.
        if (!result) {
            baseResponse.setRetcode(2);
        }
        return baseResponse;
    }

    @Override
    public Observable<BaseData<T>> load(QueryKey key) {
        return fromCallable(() -> loadInternal(key));
    }

    @Override
    public Observable<BaseResponse> save(QueryKey key, T payload) {
        return fromCallable(() -> {
            return saveInternal(key, payload);
        });
    }
}
