/*
 * Retrofit declarations that DataSource uses for student users. list, listProductType and
 * searchOrder all use the {role}/mobile/m_product/ path, the same template as
 * MallApi.listProductsInUse. Requests therefore differ only in their query map and the reply type
 * they are parsed into.
 */
package edu.evbetra.mall.api;

import edu.evbetra.mall.api.output.GetProductOutput;
import edu.evbetra.mall.api.output.ListOutput;
import edu.evbetra.mall.api.output.ListProductTypeOutput;
import edu.evbetra.mall.api.output.SearchOrderListInfo;
import edu.evbetra.student.http.NetworkObservable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Only getProduct fixes the student path, and it takes no role.
 */
public interface Student {

    /**
     * 获取商品列表
     */
    @GET("{role}/mobile/m_product/")
    NetworkObservable<ListOutput> list(@Path("role") String role, @QueryMap Map<String, String> query);


    /**
     * 获取商品
     */
    @GET("student/mobile/m_product/")
    NetworkObservable<GetProductOutput> getProduct(@QueryMap Map<String, String> query);

    /**
     * 远程获取商品信息
     */
    @GET("{role}/mobile/m_product/")
    NetworkObservable<ListProductTypeOutput> listProductType(@Path("role") String role, @QueryMap Map<String, String> query);


    /**
     * 搜索订单列表
     */
    @GET("{role}/mobile/m_product/")
    NetworkObservable<SearchOrderListInfo> searchOrder(@Path("role") String role, @QueryMap Map<String, String> query);

}
