/*
 * Keeps one static Service built by Retrofit from the nested interface, with each call returning
 * an RxJava 1 Observable. getInstance creates the Service on first use and records the base URL it
 * was built for. It rebuilds the Service whenever WebService.BASE_URL no longer equals that URL,
 * so callers should fetch it through getInstance instead of holding it. getService only delegates
 * to getInstance.
 */
package edu.evbetra.parents.api;

import java.util.Map;

import edu.evbetra.ParentsApplication;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ErrorQuestionInfo;
import edu.evbetra.parents.model.LeakInfo;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.StudentTaskListInfo;
import edu.evbetra.parents.model.SubjectInfo;
import edu.evbetra.parents.model.TrackInfo;
import edu.evbetra.parents.model.membership.ChildMemberInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectHistoryInfo;
import edu.evbetra.student.model.NoticeInfo;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The older screens' view of the parents API. It is built on WebService's Retrofit (same base URL,
 * session cookie and cache), and rebuilt when WebService.init has changed the base URL.
 */
public class ParentApi {

    /**
     * Null until the first getInstance call.
     */
    private static Service sService;
    /**
     * The base URL the cached Service was created with; compared by equals.
     */
    private static String sBaseUrl;

    /**
     * Static synchronized locks on ParentApi.class, so concurrent first calls build one Service.
     */
    public static synchronized Service getInstance() {
        // On the first call sBaseUrl is null and equals is false, so the Service is built. If
        // BASE_URL changes from one host to another, the next call rebuilds the Service. A null
        // BASE_URL would throw here.
        if (sService == null || !WebService.BASE_URL.equals(sBaseUrl)) {
            sBaseUrl = WebService.BASE_URL;
            // Uses the application-wide context held in ParentsApplication.sContext.
            sService = WebService.getRetrofit(ParentsApplication.sContext).create(Service.class);
        }
        return sService;
    }

    public static Service getService() {
        return getInstance();
    }

    /**
     * Paths are relative to the Retrofit base URL. Several methods share one path, for example
     * parents/children/statistic/ for three of them. The QueryMap methods therefore need the
     * action named in each method's comment inside the map, because the path alone does not pick
     * the operation.
     */
    public interface Service {

        //孩子作业列表 list_child_tasktrack
        @GET("parents/previewtask/")
        Observable<StudentTaskListInfo> fetchStudentTaskList(@QueryMap Map<String, String> params);

        //科目正确率历史 getchildsubjecttaskcorrectratio
        @GET("parents/children/statistic/")
        Observable<ParentsSubjectHistoryInfo> fetchSubjectHistory(@QueryMap Map<String, String> params);

        //薄弱知识点 getchildweakknowledgepoint
        @GET("parents/children/statistic/")
        Observable<LeakInfo> queryLeakPoints(@QueryMap Map<String, String> params);

        //薄弱点讲解 getpklessonsforonchild
        @GET("parents/lesson/")
        Observable<LeakPointDetailInfo> queryLeakDetail(@QueryMap Map<String, String> params);

        //错题集首页 getfailedquestionhomepagedata
        @GET("parents/children/statistic/")
        Observable<ErrorQuestionInfo> queryErrorQuestions(@QueryMap Map<String, String> params);

        //孩子动态 childactivitytrack
        @GET("parents/previewtask/")
        Observable<TrackInfo> queryChildTrack(@QueryMap Map<String, String> params);

        //轮播通知 get_my_notice
        @GET("parents/tpnotice/")
        Observable<NoticeInfo> getNotice(@Query("action") String action);

        //科目表 subjectstable
        @GET("parents/previewtask/")
        Observable<SubjectInfo> getSubjects(@Query("action") String action);

        //孩子科目会员状态 subjectstatus
        @GET("parents/product/")
        Observable<ChildMemberInfo> queryMemberStatus(@Query("action") String action, @Query("cids") String cids, @Query("subjectid") int subjectid);
    }
}
