/*
 * Reports one of the parent's point-earning actions to the server as a type code, through
 * WebService.submitIntegral, using a single shared instance. Each reportIntegral call builds a
 * ReportIntegralInput, subscribes on RxJava's io scheduler, and drops both the response and any
 * error, so the caller gets no feedback.
 */
package edu.evbetra.parents.utils;

import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ReportIntegralInput;
import edu.evbetra.parents.model.common.StatusCode;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 上报家长获得积分的行为（add_integral），类型码与积分明细页显示的一致。
 */
public class ReportIntegralService {
    /** 查看提交的作业 **/
    public static final int CHECK_COMMIT_HOMEWORK = 101;
    /** 阅读消息 **/
    public static final int CHECK_UNREAD_NOTICE = 102;
    /** 查看解析 **/
    public static final int CHECK_YJ_ANALYSIS = 103;
    /** 评论 **/
    public static final int PUBLISH_COMMENT = 105;
    /** 督促孩子做错题 **/
    public static final int URGE_CHILD_REVISED = 108;
    /** 购买一个月会员 **/
    public static final int BUY_MEMBER_MONTH = 109;
    /** 购买三个月会员 **/
    public static final int BUY_MEMBER_QUARTER = 110;
    /** 购买半年会员 **/
    public static final int BUY_MEMBER_HALF = 111;
    /** 购买一年会员 **/
    public static final int BUY_MEMBER_YEAR = 112;

    /**
     * Created eagerly; with the private constructor, this is the only instance.
     */
    private static final ReportIntegralService INSTANCE = new ReportIntegralService();

    public static ReportIntegralService get() {
        return INSTANCE;
    }

    private ReportIntegralService() {
    }

    /**
     * 上报一次积分行为；结果不影响界面，失败时忽略。
     */
    public void reportIntegral(int type) {
        ReportIntegralInput input = new ReportIntegralInput();
        input.type = type;
        // subscribeOn moves the request off the calling thread. With no observeOn, the empty
        // callbacks run on that io thread.
        WebService.get().submitIntegral(input.toMap())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                    }
                });
    }
}
