/*
 * Retrofit declarations for mall calls shared by both roles. Every GET fills its first path
 * segment from the role argument, which DataSource passes as the role name, and sends the query
 * map as URL parameters.
 */
package edu.evbetra.mall.api;

import edu.evbetra.mall.api.output.GetInfoOutput;
import edu.evbetra.mall.api.output.IntegralRankOutput;
import edu.evbetra.mall.api.output.ListProductsInUseOutput;
import edu.evbetra.student.http.NetworkObservable;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * DataSource returns these NetworkObservable results directly as Observables, so NetworkObservable
 * must be an Observable subtype.
 */
public interface MallApi {

    /**
     * 考试信息
     */
    @GET("{role}/yj_exams/")
    NetworkObservable<BaseResponse> getExamInfo(@Path("role") String role, @QueryMap Map<String, String> query);


    /**
     * 课程信息
     */
    @GET("{role}/exam_book/")
    NetworkObservable<GetInfoOutput> getinfo(@Path("role") String role, @QueryMap Map<String, String> query);


    /**
     * 积分排行
     */
    @GET("{role}/mobile/integral/")
    NetworkObservable<IntegralRankOutput> integralRank(@Path("role") String role, @QueryMap Map<String, String> query);

    /**
     * 用户正在使用的商品
     */
    @GET("{role}/mobile/m_product/")
    NetworkObservable<ListProductsInUseOutput> listProductsInUse(@Path("role") String role, @QueryMap Map<String, String> query);

}
