/*
 * Builds the Retrofit ParentService that the app uses to call the server's parent-side REST
 * endpoints, and holds the Qiniu upload settings. init must run first. It stores the context, lets
 * saved preferences override the default API host and image CDN base, and then builds the client
 * from the resulting BASE_URL. get only hands back that client and returns null before init. Each
 * request passes through two OkHttp interceptors: an application one that adds the stored session
 * id as a cookie and rewrites the URL text, and a network one that fills in a Cache-Control
 * header. Responses are cached on disk, and endpoint methods return RxJava 1 Observables parsed by
 * Gson.
 */
package edu.evbetra.parents.http;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import edu.evbetra.library.config.UpdatePreferenceKeys;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.main.model.UserNameCheckResponse;
import edu.evbetra.parents.model.AddChildInfo;
import edu.evbetra.parents.model.AllChildUncheckedTaskListInfo;
import edu.evbetra.parents.model.ArticleCommentInfo;
import edu.evbetra.parents.model.ArticleDetailInfo;
import edu.evbetra.parents.model.ArticleReplyInfo;
import edu.evbetra.parents.model.ArticleSortInfo;
import edu.evbetra.parents.model.BookInfoOutput;
import edu.evbetra.parents.model.CheckInInfo;
import edu.evbetra.parents.model.ChildErrorQuestionInfo;
import edu.evbetra.parents.model.ChildStudyLessonRecordInfo;
import edu.evbetra.parents.model.ChildSubjectMemberInfo;
import edu.evbetra.parents.model.CouponInfo;
import edu.evbetra.parents.model.CouponNoticeInfo;
import edu.evbetra.parents.model.DiligentInfo;
import edu.evbetra.parents.model.ErrorQuestionInOneTaskDetail;
import edu.evbetra.parents.model.ErrorQuestionReportInfo;
import edu.evbetra.parents.model.FreeUseMemberInfo;
import edu.evbetra.parents.model.InformationListInfo;
import edu.evbetra.parents.model.IntegralDetailInfo;
import edu.evbetra.parents.model.LeakInfo;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.OneCommentDetailInfo;
import edu.evbetra.parents.model.OneSubErrorQuestionInfo;
import edu.evbetra.parents.model.OneTaskAnalysisInfo;
import edu.evbetra.parents.model.OneTaskQuestionAbstractInfo;
import edu.evbetra.parents.model.OneTaskRankCollectionInfo;
import edu.evbetra.parents.model.OrderListInfo;
import edu.evbetra.parents.model.ParentMessageListInfo;
import edu.evbetra.parents.model.ParentShareLessonInfo;
import edu.evbetra.parents.model.ProductInfo;
import edu.evbetra.parents.model.QuestionDetailInfo;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.RelationAndCode;
import edu.evbetra.parents.model.RelationListInfo;
import edu.evbetra.parents.model.SearchTopicQuestionOutput;
import edu.evbetra.parents.model.SendCommentInfo;
import edu.evbetra.parents.model.SendShareLessonCommentInfo;
import edu.evbetra.parents.model.ShareLessonCommentInfo;
import edu.evbetra.parents.model.ShareLessonDetailInfo;
import edu.evbetra.parents.model.StudentSubjectRankInfo;
import edu.evbetra.parents.model.StudentTaskListInfo;
import edu.evbetra.parents.model.SubjectStatisticsInfo;
import edu.evbetra.parents.model.SubmitChildInfo;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.model.TaskStudentQuestionInfo;
import edu.evbetra.parents.model.TopicDetailOutput;
import edu.evbetra.parents.model.TopicStructsOutput;
import edu.evbetra.parents.model.UnReadMessageInfo;
import edu.evbetra.parents.model.VersionTextBookDetailInfo;
import edu.evbetra.parents.model.WaitCheckTaskInfo;
import edu.evbetra.parents.model.WeakPointCollectionInfo;
import edu.evbetra.parents.model.WeeklyReportInfo;
import edu.evbetra.parents.model.WhiteListInfo;
import edu.evbetra.parents.model.YjLessonDetailInfo;
import edu.evbetra.parents.model.YjLessonQuestion;
import edu.evbetra.parents.model.YjLessonTopThreeInfo;
import edu.evbetra.parents.model.common.Homework;
import edu.evbetra.parents.model.common.QiNiuToken;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.model.membership.AliPayInfo;
import edu.evbetra.parents.model.membership.MemberProduct;
import edu.evbetra.parents.model.membership.ProductItem;
import edu.evbetra.parents.model.parents.ChildCodeCheckInfo;
import edu.evbetra.parents.model.parents.LessonReplyInfo;
import edu.evbetra.parents.model.parents.ParentSubjectDetailInfo;
import edu.evbetra.parents.model.parents.ParentsHomeWorkInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectHistoryInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectInfo;
import edu.evbetra.parents.model.parents.RegisterInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * All members are static, so the host, URLs and client are shared across the process, and any
 * class reading these fields sees whatever init last wrote.
 */
public class WebService {

    /**
     * Starts as the compiled default. init replaces it with the QINIU_SERVER preference when that
     * is non-empty, so code that reads it before init sees the default.
     */
    public static String QINIUDOMIN = UrlConsts.QINIUDOMIN;
    /**
     * Host only, without scheme or path. BASE_URL is computed from it once when the class loads,
     * so assigning ROOT_URL alone does not change BASE_URL; init reassigns both together.
     */
    public static String ROOT_URL = UrlConsts.ROOT_URL;
    /**
     * Qiniu upload settings (new UploadManager(QINIU_CONFIG)): the SDK's own upload hosts, or the
     * configured server's host once init has read one.
     */
    public static Configuration QINIU_CONFIG = new Configuration.Builder().build();

    // *********************APP自己的接口*******************************//
    public static String BASE_URL = UrlConsts.HTTP_PROTOCOL + ROOT_URL + "/api/";

    /**
     * Created by setupClient and returned by get. It stays null until init has run and is rebuilt
     * only by another init call, so a later host change reaches it only through init.
     */
    private static ParentService CLIENT;

    /**
     * Context captured by init. The no-argument genericClient takes its cache folder from it, and
     * both client builders' cookie interceptors read preferences through it, so it must be set
     * before setupClient runs.
     */
    private static Context sContext;

    /**
     * Order matters here: the host override is applied before setupClient because getRetrofit
     * reads BASE_URL while building. Calling init again rebuilds CLIENT from the current
     * preferences. An empty or missing preference leaves the value that is already current rather
     * than resetting it to the default.
     */
    public static void init(Context context) {
        sContext = context;
        String webserver = PreferencesUtils.getString(context, PreferencesUtils.WEB_SERVER);
        //服务器地址
        if (!TextUtils.isEmpty(webserver)) {
            ROOT_URL = webserver;
            BASE_URL = UrlConsts.HTTP_PROTOCOL + ROOT_URL + "/api/";
            // Built from the ROOT_URL just assigned, so after an override the upload host and the
            // API host are the same.
            QINIU_CONFIG = new Configuration.Builder().zone(new FixedZone(new String[]{ROOT_URL})).useHttps(true).build();
        }
        //七牛服务器地址
        String qiniuServer = PreferencesUtils.getString(context, PreferencesUtils.QINIU_SERVER);
        if (!TextUtils.isEmpty(qiniuServer)) {
            // Only the CDN base changes here. BASE_URL and the upload configuration are
            // unaffected.
            QINIUDOMIN = qiniuServer;
        }
        // Must come last so the client picks up the overridden BASE_URL. Running it before the
        // override would fix the default host into CLIENT.
        setupClient();
    }

    /**
     * Retrofit generates the ParentService implementation from the annotated interface. The
     * instance is bound to the base URL and OkHttp client at creation, so later edits to the
     * static fields do not reach it.
     */
    private static void setupClient() {

        //设置Client
        CLIENT = getRetrofit().create(ParentService.class);

    }

    /**
     * Returns the shared client without building one; callers get null if init has not run.
     */
    public static ParentService get() {
        return CLIENT;
    }

    //带context的接口
    private static OkHttpClient genericClient(Context context) {

        // Responses are cached in an "http" folder under the app cache directory, capped at 10 *
        // 1024 * 1024 = 10,485,760 bytes. The no-argument variant uses the same folder name and
        // cap.
        File httpCacheDir = new File(context.getCacheDir(), "http");
        long httpCacheSize = 10 * 1024 * 1024;  // 10 MB
        //okhttp缓存
        Cache cache = new Cache(httpCacheDir, httpCacheSize);

        // Interceptors run in the order they were added. The application interceptor sees each
        // call once, including calls later answered from the cache. The network interceptor runs
        // only for requests that actually go to the server.
        OkHttpClient httpClient = (new OkHttpClient()).newBuilder() //
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        String url = chain.request().url().toString();

                        //\u003d替换成%3d
                        Request newRequest = chain.request().newBuilder() //
                                .addHeader("Cookie", "sessionid=" + PreferencesUtils.getString(sContext, UpdatePreferenceKeys.SESSION_COOKIE, "")) //
                                .url(chain.request().url().toString().replace("\\u003d", "%3d")) //
                                .url(url.replace("\\u003d", "%3d")) //
                                .build();
                        // Passes the rewritten request down the chain and returns its response
                        // unchanged.
                        return chain.proceed(newRequest);
                    }
                })//
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        //默认Cache-Control为public, max-age=60*10
                        Request request = chain.request();
                        // CacheControl.toString() is empty when the request carries no cache
                        // directives. Only then is the fixed default string used, so a directive
                        // the caller set is kept as it is.
                        String cacheControl = request.cacheControl().toString();
                        if (TextUtils.isEmpty(cacheControl)) {
                            cacheControl = "public, max-age=60*10";
                        }
                        // header() replaces rather than appends, so the outgoing request carries
                        // exactly one Cache-Control value.
                        request = chain.request().newBuilder().header("Cache-Control", cacheControl).build();
                        return chain.proceed(request);
                    }
                })//
                .cache(cache)//
                .build();

        return httpClient;
    }

    //OkHttpClient请求需要访问缓存
    private static OkHttpClient genericClient() {

        // Same construction as the Context overload, but it takes the cache folder from sContext,
        // so calling it before init stores a context throws a NullPointerException.
        File httpCacheDir = new File(sContext.getCacheDir(), "http");
        long httpCacheSize = 10 * 1024 * 1024;  // 10 MB
        //okhttp缓存
        Cache cache = new Cache(httpCacheDir, httpCacheSize);

        OkHttpClient httpClient = (new OkHttpClient()).newBuilder()//
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Cookie and URL handling here match the Context overload exactly, so both
                        // builders send identical headers.
                        String url = chain.request().url().toString();
                        //\u003d替换成%3d
                        Request newRequest = chain.request().newBuilder() //
                                .addHeader("Cookie", "sessionid=" + PreferencesUtils.getString(sContext, UpdatePreferenceKeys.SESSION_COOKIE, "")) //
                                .url(chain.request().url().toString().replace("\\u003d", "%3d")) //
                                .url(url.replace("\\u003d", "%3d")) //
                                .build();
                        return chain.proceed(newRequest);
                    }
                })//
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        //默认Cache-Control为public, max-age=60*10
                        Request request = chain.request();
                        String cacheControl = request.cacheControl().toString();
                        if (TextUtils.isEmpty(cacheControl)) {
                            cacheControl = "public, max-age=60*10";
                        }
                        // As in the other builder, a directive the caller set wins over the
                        // default.
                        request = chain.request().newBuilder().header("Cache-Control", cacheControl).build();
                        return chain.proceed(request);
                    }
                })//
                .cache(cache)//
                .build();

        return httpClient;
    }

    /**
     * Builds a Retrofit bound to BASE_URL as it is at this moment. Gson maps JSON bodies onto the
     * model classes, and the RxJava adapter lets interface methods return Observables. Retrofit
     * requires the base URL to end in "/", which "/api/" satisfies.
     */
    private static Retrofit getRetrofit() {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)//
                .addConverterFactory(GsonConverterFactory.create())//
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //
                .client(genericClient()) //
                .build();

        return retrofit;
    }

    /**
     * Public variant for callers that hold a context. Each call builds a fresh Retrofit and OkHttp
     * client instead of reusing CLIENT, with the cache folder taken from the given context. It
     * reads BASE_URL when called, so it reflects init's host override only if init ran first.
     */
    public static Retrofit getRetrofit(Context context) {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)//
                .addConverterFactory(GsonConverterFactory.create())//
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //
                .client(genericClient(context)) //
                .build();

        return retrofit;
    }

    public interface ParentService {

        @GET("utils/password/?action=get_user_phone&user_type=parent")
        rx.Observable<StatusCode> getUserPhone(@Query("username") String username);

        /**
         * Same endpoint as getUserPhone with a different fixed action, so only the query string
         * tells the server which step of the password flow is meant.
         */
        @GET("utils/password/?action=get_reset_password_sms&user_type=parent")
        rx.Observable<StatusCode> sendResetPasswordSms(@Query("username") String username);

        /**
         * Credentials go as a form body built from the map's entries. The cookie interceptor still
         * adds whatever SESSION_COOKIE holds at that moment.
         */
        @POST("parents/login/")
        @FormUrlEncoded
        rx.Observable<ParentsLoginResponse> parentLogin(@FieldMap Map<String, String> params);

        /**
         * The long id is sent as a single form field; for example, 42 becomes the body pid=42.
         */
        @POST("parents/logout/")
        @FormUrlEncoded
        rx.Observable<StatusCode> logout(@Field("pid") long pid);


        // checkin
        @GET("checkin/?action=handle_checkin")
        Observable<CheckInInfo> getCheckInInfo();

        //家长个人信息
        @FormUrlEncoded
        @POST("parents/setting/")
        Observable<StatusCode> updateSettingInfo(@FieldMap Map<String, String> params);

        /**
         * The one action argument becomes ?action=... on the URL. getRelationAndCode reaches the
         * same path with a caller-built query map and parses a different reply.
         */
        @GET("parents/relation/")
        Observable<RelationListInfo> getRelationList(@Query("action") String action);

        @FormUrlEncoded
        @POST("parents/register/?action=submit")
        rx.Observable<RegisterInfo> submitRegister(@FieldMap Map<String, String> params);

        /**
         * The fixed action=checkcode stays in the URL while the code travels in the form body, so
         * the server receives both.
         */
        @POST("parents/register/?action=checkcode")
        @FormUrlEncoded
        rx.Observable<ChildCodeCheckInfo> checkRegisterCode(@Field("code") String code);

        /**
         * submitChildInfo, checkChildCode and the many setting methods below all post a form body
         * to parents/setting/. At the HTTP level they differ only in how the reply is parsed.
         */
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<SubmitChildInfo> submitChildInfo(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<ChildCodeCheckInfo> checkChildCode(@FieldMap Map<String, String> params);

        @GET("parents/previewtask/")
        rx.Observable<Homework> getHomeworkDetail(@QueryMap Map<String, String> params);

        /**
         * Sends action and taskid as query values; for example, taskid 7 appends taskid=7.
         * getHomeworkDetail reaches the same path and reply type with caller-built parameters.
         */
        @GET("parents/previewtask/")
        rx.Observable<Homework> getHomework(@Query("action") String action, @Query("taskid") long taskid);

        @FormUrlEncoded
        @POST("parents/previewtask/")
        rx.Observable<StatusCode> submitPreviewTask(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/previewtask/")
        rx.Observable<StatusCode> submitTaskAction(@FieldMap Map<String, String> params);

        @GET("parents/previewtask/")
        rx.Observable<OneTaskQuestionAbstractInfo> getOneTaskQuestionAbstract(@QueryMap Map<String, String> params);

        @GET("parents/previewtask/")
        rx.Observable<TaskStudentQuestionInfo> getTaskStudentQuestions(@QueryMap Map<String, String> params);


        /**
         * {role} is replaced by the role argument, so role r requests r/version/ under BASE_URL.
         * Retrofit URL-encodes the value by default, so a "/" inside role becomes %2F instead of
         * adding a path segment. The reply is parsed into the library module's StatusCode, not the
         * parents model StatusCode used by the other methods.
         */
        @GET("{role}/version/")
        rx.Observable<edu.evbetra.library.model.StatusCode> getVersion(@Path("role") String role, @QueryMap Map<String, String> params);


        /**
         * Sending and checking a code use separate paths. Which phone and code are meant is left
         * entirely to the map the caller builds.
         */
        @GET("sms/sendcode/")
        rx.Observable<StatusCode> sendSmsCode(@QueryMap Map<String, String> params);

        @GET("sms/checkcode/")
        rx.Observable<StatusCode> checkSmsCode(@QueryMap Map<String, String> params);

        //注册推送
        @FormUrlEncoded
        @POST("device/")
        rx.Observable<StatusCode> registerDevice(@FieldMap Map<String, String> params);

        /**
         * registerDevice and updateDevice post to device/ with identical signatures and reply
         * types, so only the map's contents tell them apart.
         */
        @FormUrlEncoded
        @POST("device/")
        rx.Observable<StatusCode> updateDevice(@FieldMap Map<String, String> params);

        /**
         * Uses PUT instead of POST on the settings path, still with a form-encoded body.
         */
        @FormUrlEncoded
        @PUT("parents/setting/")
        Observable<StatusCode> replaceSetting(@FieldMap Map<String, String> params);


        /**
         * The reply type comes from the main module's models rather than the parents models.
         */
        @GET("general/user/")
        Observable<UserNameCheckResponse> checkUserName(@QueryMap Map<String, String> param);

        //修改密码
        @FormUrlEncoded
        @POST("utils/password/")
        rx.Observable<StatusCode> changePassword(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("feedback/")
        rx.Observable<StatusCode> submitFeedback(@FieldMap Map<String, String> params);

        @GET("parents/question/")
        rx.Observable<QuestionType> getQuestionType(@QueryMap Map<String, String> params);

        @GET("parents/question/")
        rx.Observable<QuestionDetailInfo> getQuestionDetail(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/lesson/")
        rx.Observable<BaseResponse> submitLessonBase(@FieldMap Map<String, String> params);

        /**
         * Every news/ method shares one path and expects a different JSON shape. A caller must
         * send parameters that match the declared type, since Gson parses the reply against that
         * type whatever the server actually returned.
         */
        @GET("news/")
        rx.Observable<ArticleCommentInfo> getArticleComments(@QueryMap Map<String, String> params);

        @GET("news/")
        rx.Observable<ArticleDetailInfo> getArticleDetail(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("news/")
        rx.Observable<SendCommentInfo> postArticleComment(@FieldMap Map<String, String> params);

        @GET("news/")
        rx.Observable<ArticleReplyInfo> getArticleReplies(@QueryMap Map<String, String> params);

        @GET("news/")
        rx.Observable<LessonReplyInfo> getLessonReplies(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("news/")
        rx.Observable<StatusCode> submitNews(@FieldMap Map<String, String> params);

        //投诉
        @FormUrlEncoded
        @POST("news/")
        rx.Observable<StatusCode> submitNewsReport(@FieldMap Map<String, String> params);

        /**
         * Same news/ path again; only the parameters select the sorting data that ArticleSortInfo
         * is parsed from.
         */
        @GET("news/")
        rx.Observable<ArticleSortInfo> getArticleSort(@QueryMap Map<String, String> params);

        //学豆
        @GET("parents/mobile/integral/")
        rx.Observable<DiligentInfo> getDiligentInfo(@QueryMap Map<String, String> params);

        //我的孩子
        @GET("parents/relation/")
        rx.Observable<RelationAndCode> getRelationAndCode(@QueryMap Map<String, String> params);

        /**
         * Posts to the settings path like the other setting calls, but parses the reply as
         * AddChildInfo.
         */
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<AddChildInfo> addChild(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> updateChildSetting(@FieldMap Map<String, String> params);


        //专题列表
        @GET("parents/mobile/yj_special_topic/")
        rx.Observable<TopicStructsOutput> getTopicStructs(@QueryMap Map<String, String> params);

        //专题题目列表
        @GET("parents/mobile/yj_special_topic/")
        rx.Observable<TopicDetailOutput> getTopicDetail(@QueryMap Map<String, String> params);

        //搜索专题试题
        @GET("parents/mobile/yj_special_topic/")
        rx.Observable<SearchTopicQuestionOutput> searchTopicQuestions(@QueryMap Map<String, String> params);

        //答案分享，收藏
        @FormUrlEncoded
        @POST("parents/mobile/yj_special_topic/")
        rx.Observable<BaseResponse> submitTopicAction(@FieldMap Map<String, String> params);

        //我的奖券
        @GET("parents/yj_coupon/")
        rx.Observable<CouponInfo> getCoupons(@QueryMap Map<String, String> params);


        //偏科
        @GET("parents/previewtask/")
        rx.Observable<SubjectStatisticsInfo> getSubjectStatistics(@QueryMap Map<String, String> params);

        /**
         * GET reads integral details and POST submits a form body. Both share the integral path
         * with getDiligentInfo.
         */
        @GET("parents/mobile/integral/")
        rx.Observable<IntegralDetailInfo> getIntegralDetail(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/mobile/integral/")
        rx.Observable<StatusCode> submitIntegral(@FieldMap Map<String, String> params);

        /**
         * Task-level rank, student list and analysis all read parents/previewtask/; the query map
         * chooses which one the server returns.
         */
        @GET("parents/previewtask/")
        rx.Observable<OneTaskRankCollectionInfo> getOneTaskRankCollection(@QueryMap Map<String, String> params);

        @GET("parents/previewtask/")
        rx.Observable<StudentTaskListInfo> getStudentTaskList(@QueryMap Map<String, String> params);

        @GET("parents/previewtask/")
        rx.Observable<OneTaskAnalysisInfo> getOneTaskAnalysis(@QueryMap Map<String, String> params);

        // tpnotice
        @GET("parents/tpnotice/")
        rx.Observable<UnReadMessageInfo> getUnreadMessageCount(@QueryMap Map<String, String> params);

        /**
         * getParentMessages and getParentMessageList build identical requests and share a reply
         * type.
         */
        @GET("parents/tpnotice/")
        rx.Observable<ParentMessageListInfo> getParentMessages(@QueryMap Map<String, String> params);

        @GET("parents/tpnotice/")
        rx.Observable<ParentMessageListInfo> getParentMessageList(@QueryMap Map<String, String> params);

        @GET("parents/tpnotice/")
        rx.Observable<CouponNoticeInfo> getCouponNotices(@QueryMap Map<String, String> params);

        /**
         * updateMessageStatus and deleteMessage are form POSTs to parents/tpnotice/ with identical
         * signatures, so only the map's entries distinguish them.
         */
        @FormUrlEncoded
        @POST("parents/tpnotice/")
        rx.Observable<StatusCode> updateMessageStatus(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/tpnotice/")
        rx.Observable<StatusCode> deleteMessage(@FieldMap Map<String, String> params);

        //单条评论接口
        @GET("news/")
        rx.Observable<OneCommentDetailInfo> getCommentDetail(@QueryMap Map<String, String> params);

        /**
         * applySetting, changeSetting, modifySetting, editSetting, commitSetting, postSetting and
         * submitSetting all send the same kind of request to parents/setting/ and parse a
         * StatusCode.
         */
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> applySetting(@FieldMap Map<String, String> params);

        //家长
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> changeSetting(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> modifySetting(@FieldMap Map<String, String> params);

        //家长
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> editSetting(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> commitSetting(@FieldMap Map<String, String> params);

        //保存设置选项
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> saveSettingOption(@FieldMap Map<String, String> params);

        //白名单查询
        @GET("parents/setting/")
        rx.Observable<WhiteListInfo> getWhiteList(@QueryMap Map<String, String> params);

        //添加白名单
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> saveWhiteList(@FieldMap Map<String, String> params);

        /**
         * The white-list reads and writes around this method also use parents/setting/; only the
         * form fields say whether an entry is added or removed.
         */
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> postSetting(@FieldMap Map<String, String> params);

        //移除白名单
        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> removeWhiteList(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/setting/")
        rx.Observable<StatusCode> submitSetting(@FieldMap Map<String, String> params);


        //查看新闻资讯
        @GET("news/")
        rx.Observable<InformationListInfo> getNewsList(@QueryMap Map<String, String> params);

        /**
         * Subject rank data comes from the previewtask path, not from the statistic path used by
         * the report methods below.
         */
        @GET("parents/previewtask/")
        rx.Observable<StudentSubjectRankInfo> getStudentSubjectRank(@QueryMap Map<String, String> params);

        /**
         * One of the few calls to parents/children/taskresult/, which no other method here uses.
         */
        @FormUrlEncoded
        @POST("parents/children/taskresult/")
        rx.Observable<StatusCode> submitChildTaskResult(@FieldMap Map<String, String> params);

        //获取弱点集合
        @GET("parents/previewtask/")
        rx.Observable<WeakPointCollectionInfo> getWeakPointCollection(@QueryMap Map<String, String> params);

        /**
         * Parses the same WeakPointCollectionInfo as getWeakPointCollection but reads from the
         * statistic path, so the two requests reach different endpoints.
         */
        @GET("parents/children/statistic/")
        rx.Observable<WeakPointCollectionInfo> getWeakPointStatistics(@QueryMap Map<String, String> params);

        //获取周报
        @GET("parents/children/statistic/")
        rx.Observable<WeeklyReportInfo> getWeeklyReport(@QueryMap Map<String, String> params);

        /**
         * Report-style reads share parents/children/statistic/; the query map decides which report
         * is returned.
         */
        @GET("parents/children/statistic/")
        rx.Observable<ErrorQuestionReportInfo> getErrorQuestionReport(@QueryMap Map<String, String> params);

        //获取错题本
        @GET("parents/children/statistic/")
        Observable<ChildErrorQuestionInfo> getChildErrorQuestions(@QueryMap Map<String, String> params);

        //products
        @GET("parents/product/")
        rx.Observable<ChildSubjectMemberInfo> getChildSubjectMembers(@QueryMap Map<String, String> params);

        /**
         * Product reads and purchase posts below share parents/product/, so GET versus POST and
         * the map contents decide the operation.
         */
        @GET("parents/product/")
        rx.Observable<MemberProduct> getMemberProduct(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/product/")
        rx.Observable<FreeUseMemberInfo> claimFreeMembership(@FieldMap Map<String, String> params);

        /**
         * createAliPayOrder and payWithAliPay share the path, HTTP method and reply type; the form
         * fields are all that differ.
         */
        @FormUrlEncoded
        @POST("parents/product/")
        rx.Observable<AliPayInfo> createAliPayOrder(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/product/")
        rx.Observable<AliPayInfo> payWithAliPay(@FieldMap Map<String, String> params);

        @GET("parents/product/")
        rx.Observable<ProductItem> getProductItem(@QueryMap Map<String, String> params);

        @GET("parents/product/")
        rx.Observable<ProductInfo> getProductInfo(@QueryMap Map<String, String> params);

        /**
         * Order history uses its own parents/order/ path.
         */
        @GET("parents/order/")
        rx.Observable<OrderListInfo> getOrderList(@QueryMap Map<String, String> params);

        //待检查作业
        @GET("parents/previewtask/")
        rx.Observable<WaitCheckTaskInfo> getWaitCheckTasks(@QueryMap Map<String, String> params);

        //待检查作业
        @GET("parents/previewtask/")
        rx.Observable<AllChildUncheckedTaskListInfo> getAllChildUncheckedTasks(@QueryMap Map<String, String> params);


        //作答
        @GET("parents/previewtask/")
        rx.Observable<TaskDetailInfoOutput> getTaskDetail(@QueryMap Map<String, String> params);

        /**
         * getTaskDetail, getTaskDetailByTask and getTaskDetailByHomework send the same kind of
         * request and parse the same type, so any difference lies only in the parameters the
         * caller supplies.
         */
        @GET("parents/previewtask/")
        rx.Observable<TaskDetailInfoOutput> getTaskDetailByTask(@QueryMap Map<String, String> params);

        @GET("parents/previewtask/")
        rx.Observable<TaskDetailInfoOutput> getTaskDetailByHomework(@QueryMap Map<String, String> params);

        //获取一个作业的错题集合
        @GET("parents/previewtask/")
        rx.Observable<ErrorQuestionInOneTaskDetail> getErrorQuestionsInTask(@QueryMap Map<String, String> params);


        //提交作业
        @FormUrlEncoded
        @POST("parents/previewtask/")
        rx.Observable<StatusCode> submitPreviewTaskForm(@FieldMap Map<String, String> params);

        /**
         * Lesson reads use parents/lesson/ with different reply types, while getLessonQuestion
         * below reads the question path.
         */
        @GET("parents/lesson/")
        rx.Observable<YjLessonTopThreeInfo> getLessonTopThree(@QueryMap Map<String, String> params);

        @GET("parents/lesson/")
        rx.Observable<YjLessonDetailInfo> getLessonDetail(@QueryMap Map<String, String> params);

        @GET("parents/question/")
        rx.Observable<YjLessonQuestion> getLessonQuestion(@QueryMap Map<String, String> params);

        /**
         * submitLesson and submitLessonAction are identical form POSTs; submitLessonBase reaches
         * the same path but parses a BaseResponse.
         */
        @FormUrlEncoded
        @POST("parents/lesson/")
        rx.Observable<StatusCode> submitLesson(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("parents/lesson/")
        rx.Observable<StatusCode> submitLessonAction(@FieldMap Map<String, String> params);

        /**
         * Read from the statistic path, whereas getLeakPointDetail below reads parents/lesson/.
         */
        @GET("parents/children/statistic/")
        rx.Observable<LeakInfo> getLeakInfo(@QueryMap Map<String, String> params);

        @GET("parents/lesson/")
        rx.Observable<LeakPointDetailInfo> getLeakPointDetail(@QueryMap Map<String, String> params);

        /**
         * The Qiniu upload token is requested through the same client, so it carries the session
         * cookie like every other call.
         */
        @GET("parents/qiniu/")
        rx.Observable<QiNiuToken> getQiniuToken(@QueryMap Map<String, String> params);


        /**
         * Per-subject error questions come from the statistic path and are parsed into
         * OneSubErrorQuestionInfo.
         */
        @GET("parents/children/statistic/")
        rx.Observable<OneSubErrorQuestionInfo> getChildSubjectErrors(@QueryMap Map<String, String> params);

        @GET("parents/lesson/")
        Observable<ShareLessonCommentInfo> getShareLessonComments(@QueryMap Map<String, String> params);

        /**
         * Posting a share-lesson comment uses the same path as reading the comments; only the HTTP
         * method and the form body differ.
         */
        @FormUrlEncoded
        @POST("parents/lesson/")
        Observable<SendShareLessonCommentInfo> postShareLessonComment(@FieldMap Map<String, String> params);

        //全部分享课程列表
        @GET("parents/previewtask/")
        Observable<ChildStudyLessonRecordInfo> getStudyLessonRecords(@QueryMap Map<String, String> params);


        //本节课分享/课程
        @GET("parents/lesson/")
        Observable<ShareLessonDetailInfo> getShareLessonDetail(@QueryMap Map<String, String> params);

        /**
         * Summary and detail for a shared lesson both read parents/lesson/ and differ in reply
         * type only.
         */
        @GET("parents/lesson/")
        Observable<ParentShareLessonInfo> getShareLessonSummary(@QueryMap Map<String, String> params);


        /**
         * getBookInfo and getBookInfoByVersion build identical requests with the same reply type,
         * and getVersionTextBookDetail shares their path.
         */
        @GET("parents/vgsv/")
        Observable<BookInfoOutput> getBookInfo(@QueryMap Map<String, String> params);

        @GET("parents/vgsv/")
        Observable<BookInfoOutput> getBookInfoByVersion(@QueryMap Map<String, String> params);

        @GET("parents/vgsv/")
        Observable<VersionTextBookDetailInfo> getVersionTextBookDetail(@QueryMap Map<String, String> params);

        /**
         * The homework overview reads the previewtask path, which many methods above also use.
         */
        @GET("parents/previewtask/")
        Observable<ParentsHomeWorkInfo> getParentsHomeWork(@QueryMap Map<String, String> params);

        /**
         * Subject history comes from the statistic path as ParentsSubjectHistoryInfo.
         */
        @GET("parents/children/statistic/")
        Observable<ParentsSubjectHistoryInfo> getParentsSubjectHistory(@QueryMap Map<String, String> params);

        /**
         * Despite the getter-style name, this sends a form POST, and its reply is parsed into
         * ParentsSubjectInfo.
         */
        @FormUrlEncoded
        @POST("parents/previewtask/")
        Observable<ParentsSubjectInfo> getParentsSubjectInfo(@FieldMap Map<String, String> params);

        /**
         * Like every method here, it returns an Observable that, through the RxJava adapter,
         * performs the request only when subscribed.
         */
        @GET("parents/previewtask/")
        Observable<ParentSubjectDetailInfo> getParentSubjectDetail(@QueryMap Map<String, String> params);
    }

}
