/*
 * Builds one shared Retrofit service for the statistics API and keeps it in static state. init
 * stores the application context, lets saved preferences override the default web host and CDN
 * address, then builds the HTTP client and the service. getApiService returns null until init has
 * run. Every request passes an application interceptor that adds the session cookie and rewrites
 * the URL text, then a network interceptor that sets a Cache-Control header, with responses kept
 * in a disk cache.
 */
package edu.evbetra.statistics.api;

import android.content.Context;
import android.text.TextUtils;

import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.statistics.model.ClassStatisticsInfo;
import edu.evbetra.statistics.model.SchoolInfo;
import edu.evbetra.statistics.model.TeacherInfo;
import edu.evbetra.statistics.util.StatisticsPrefs;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public class ApiClient {
    public static String webHost = "www.school-stats.example";
    public static String baseUrl = "https://" + webHost + "/api/";
    public static String cdnUrl = "http://cdn.school-stats.example/";

    private static ApiService apiService;

    private static Context appContext;

    public static ApiService getApiService() {
        return apiService;
    }

    /**
     * Must run before any request, because createHttpClient reads the cache directory from
     * appContext. baseUrl is read only when the Retrofit instance is built, so a host saved to
     * preferences later takes effect only after init is called again.
     */
    public static void init(Context ctx) {
        appContext = ctx;

        String activeWeb = PreferencesUtils.getString(appContext, PreferencesUtils.WEB_SERVER);
        if (!TextUtils.isEmpty(activeWeb)) {
            webHost = activeWeb;
            // baseUrl is rebuilt here because its field initializer was already evaluated with the
            // default host.
            baseUrl = "https://" + webHost + "/api/";
        }
        String activeQiniu = PreferencesUtils.getString(appContext, PreferencesUtils.QINIU_SERVER);
        if (!TextUtils.isEmpty(activeQiniu)) {
            cdnUrl = activeQiniu;
        }

        createService();
    }

    private static void createService() {
        apiService = createRetrofit().create(ApiService.class);
    }

    private static Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(createHttpClient())
                .build();
    }

    private static OkHttpClient createHttpClient() {
        File cacheDirectory = new File(appContext.getCacheDir(), "http");
        // The response cache is 10 MiB (1024 * 1024 * 10 = 10,485,760 bytes) in the http subfolder
        // of the app cache directory. Connect, write and read each time out after 10 seconds.
        final Cache cache = new Cache(cacheDirectory, 1024 * 1024 * 10);
        return new OkHttpClient().newBuilder().connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String urlStr = chain.request().url().toString();
                String sessionid = "";
                // The session id from StatisticsPrefs wins when it is non-empty; otherwise the
                // value saved under the shared session key is sent.
                if (!TextUtils.isEmpty(StatisticsPrefs.getSessionId())) {
                    sessionid = StatisticsPrefs.getSessionId();
                } else {
                    sessionid = PreferencesUtils.getString(appContext, AnswerLabels.UpdatePreferenceKeys.SESSION_ID, "");
                }

                Request request = chain.request().newBuilder().addHeader("Cookie", "sessionid=" + sessionid)
                    .url(chain.request().url().toString().replace("\\u003d", "%3d"))
                    .url(urlStr.replace("\\u003d", "%3d"))
                    .build();
                return chain.proceed(request);
            }
        }).addNetworkInterceptor(new Interceptor(){
            public Response intercept(Chain chain) throws IOException{
                Request request = chain.request();
                // An empty string means the request carries no cache directives, so a default
                // header is written. A request that already has directives keeps its own value.
                String cacheControl = request.cacheControl().toString();
                if (TextUtils.isEmpty(cacheControl)){
                    cacheControl = "public, max-age=60*10";
                }
                request = request.newBuilder().header("Cache-Control", cacheControl).build();
                return chain.proceed(request);
            }
        })
                .cache(cache)
                .build();
    }


    /**
     * Retrofit endpoints that return RxJava Observables. The first three share one path and differ
     * only in the declared result type, so the caller's query map is all that differs in the
     * request.
     */
    public interface ApiService {

        // 班级统计列表
        @GET("general/stats/")
        Observable<ClassStatisticsInfo> getClassStatistics(@QueryMap Map<String, String> input);

        // 班级统计列表
        @GET("general/stats/")
        Observable<ClassStatisticsInfo> getClassStatisticsList(@QueryMap Map<String, String> input);

        // 老师统计
        @GET("general/stats/")
        Observable<TeacherInfo> getTeacherStatistics(@QueryMap Map<String, String> input);

        // 获得学校学科列表
        @GET("general/yj_schools/")
        Observable<SchoolInfo> getSchools(@QueryMap Map<String, String> input);
    }
}
