/*
 * Creates and caches one Retrofit implementation per API interface, keyed by class.
 * registeIfAbsent must run for a class before getApi, which otherwise throws
 * IllegalStateException. Each implementation gets its own OkHttpClient, whose interceptor adds a
 * sessionid cookie read from preferences on every request. Each also gets a call adapter that
 * builds NetworkObservable return values around RxJava2 Observables. Both public methods lock on
 * the class, so registration and lookup do not race.
 */
package edu.evbetra.student.http;

import android.content.Context;

import edu.evbetra.base.ContextSupplierHolder;
import edu.evbetra.library.config.UpdatePreferenceKeys;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.parents.http.WebService;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps one implementation of each registered API interface. They talk to the same server as
 * WebService and send the same session cookie, read through the application's context supplier.
 */
public final class ApiFactory {

    /**
     * Guarded by the class lock; each value is the Retrofit proxy for its key.
     */
    private static final Map<Class<?>, Object> APIS = new HashMap<>();

    private ApiFactory() {
    }

    public static synchronized <T> void registeIfAbsent(Context context, Class<T> apiClass) {
        if (!APIS.containsKey(apiClass)) {
            // A class that is already present keeps its first implementation. Creation uses the
            // application context, but the interceptor reads its context from the supplier each
            // time a request is made.
            APIS.put(apiClass, createRetrofit(context.getApplicationContext()).create(apiClass));
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getApi(Class<T> apiClass) {
        T api = (T) APIS.get(apiClass);
        if (api == null) {
            throw new IllegalStateException(apiClass.getSimpleName() + " not registed");
        }
        return api;
    }

    private static Retrofit createRetrofit(final Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // The session id is read on every request, so a cookie saved later applies
                    // without rebuilding the client.
                    Request request = chain.request().newBuilder()
                            .addHeader("Cookie", "sessionid=" + PreferencesUtils.getString(ContextSupplierHolder.getContextSupplier().get(), UpdatePreferenceKeys.SESSION_COOKIE, ""))
                            .build();
                    return chain.proceed(request);
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(WebService.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new NetworkCallAdapterFactory())
                .build();
    }

    /**
     * Adapts NetworkObservable return types through RxJava2's Observable adapter.
     */
    private static final class NetworkCallAdapterFactory extends CallAdapter.Factory {

        private final RxJava2CallAdapterFactory rxFactory = RxJava2CallAdapterFactory.create();

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try its other factories for any return type that is not
            // NetworkObservable.
            if (getRawType(returnType) != NetworkObservable.class) {
                return null;
            }
            // Upper bound of the single type argument; for example, NetworkObservable<User> gives
            // User. A raw NetworkObservable would fail this cast.
            Type resultType = getParameterUpperBound(0, (ParameterizedType) returnType);
            // A made-up Observable<resultType> type, so the RxJava2 factory builds its usual
            // adapter for resultType.
            ParameterizedType observableType = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return new Type[]{resultType};
                }

                @Override
                public Type getRawType() {
                    return Observable.class;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }
            };
            @SuppressWarnings("unchecked")
            CallAdapter<Object, Observable<Object>> delegate =
                    (CallAdapter<Object, Observable<Object>>) rxFactory.get(observableType, annotations, retrofit);
            return new CallAdapter<Object, NetworkObservable<Object>>() {
                @Override
                public Type responseType() {
                    // The response type comes from the delegate, so the Gson converter parses the
                    // body into resultType.
                    return delegate.responseType();
                }

                @Override
                public NetworkObservable<Object> adapt(Call<Object> call) {
                    // Wraps the delegate's Observable for the call, so the interface method
                    // returns a NetworkObservable.
                    return new NetworkObservable<>(delegate.adapt(call));
                }
            };
        }
    }
}
