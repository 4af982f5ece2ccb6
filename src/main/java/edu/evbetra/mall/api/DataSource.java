/*
 * Mall data access for the current user's role. Calls through MallApi put the role name into the
 * URL path. List, product, product type and order calls instead pick the Student or Parents
 * Retrofit interface from ApiFactory by role. Some results are adjusted in RxJava map steps before
 * the caller sees them, and cart load and save go to an internal CartLoader.
 */
package edu.evbetra.mall.api;

import edu.evbetra.base.BaseData;
import edu.evbetra.base.Role;
import edu.evbetra.mall.api.output.GetInfoOutput;
import edu.evbetra.mall.api.output.GetProductOutput;
import edu.evbetra.mall.api.output.IntegralRankOutput;
import edu.evbetra.mall.api.output.ListOutput;
import edu.evbetra.mall.api.output.ListProductTypeOutput;
import edu.evbetra.mall.api.output.ListProductsInUseOutput;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.api.output.SearchOrderListInfo;
import edu.evbetra.mall.context.CartInfo;
import edu.evbetra.mall.context.UserInfo;
import edu.evbetra.persistent.QueryKey;
import edu.evbetra.student.http.ApiFactory;
import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.entity.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ListIterator;

public class DataSource implements CartApi {
    final MallApi mMallApi;
    final UserInfo mUserInfo;
    /**
     * Owned per instance, so each DataSource has its own cart loader behind load and save.
     */
    final CartLoader mCartLoader = new CartLoader();

    public DataSource(UserInfo userInfo, MallApi mallApi) {
        this.mUserInfo = userInfo;
        this.mMallApi = mallApi;
    }

    /**
     * Supplies the {role} path segment, so mUserInfo and its role must be non-null.
     */
    private String getRolePath(){
        return mUserInfo.getMRole().getName();
    }

    /**
     * 用户在使用的商品
     */
    public Observable<ListProductsInUseOutput> listProductsInUse(BaseInput input) {
        return mMallApi.listProductsInUse(getRolePath(), input.toMap());
    }

    /**
     * 积分排行
     */
    public Observable<IntegralRankOutput> integralRank(BaseInput input) {
        return mMallApi.integralRank(getRolePath(), input.toMap())
                .map(rsp -> {
                    Role role = mUserInfo.getMRole();
                    if (Role.STUDENT == role) {
                        rsp.setMyIntegral(rsp.getStudent_integral());
                    }
                    if (Role.PARENT == role) {
                        rsp.setMyIntegral(rsp.getParent_integral());
                    }
                    return rsp;
                });
    }

    /**
     * 考试信息
     */
    public Observable<BaseResponse> getExamInfo(BaseInput input) {
        return mMallApi.getExamInfo(this.getRolePath(), input.toMap());
    }

    /**
     * 搜索订单列表
     */
    public Observable<SearchOrderListInfo> searchOrder(BaseInput input) {
        // Ternary precedence attaches the map only to the Parents call. Parent results get retlist
        // filled from orders, while student results pass through unchanged.
        return Role.STUDENT == mUserInfo.getMRole()
                ? (ApiFactory.getApi(edu.evbetra.mall.api.Student.class)
                .searchOrder(this.getRolePath(), input.toMap())) : (ApiFactory.getApi(edu.evbetra.mall.api.Parents.class)
                .searchOrder(this.getRolePath(), input.toMap())).map(obj -> {
                    obj.setRetlist(obj.getOrders());
                    return obj;
                });
    }

    /**
     * 获取商品
     */
    public Observable<GetProductOutput> getProduct(BaseInput input) {
        // No role argument is passed, because each interface's getProduct path already names its
        // role.
        return Role.STUDENT == mUserInfo.getMRole()
                ? (ApiFactory.getApi(edu.evbetra.mall.api.Student.class)
                .getProduct(input.toMap())) : (ApiFactory.getApi(edu.evbetra.mall.api.Parents.class).getProduct(input.toMap()));
    }

    /**
     * 获取课程信息
     */
    public Observable<GetInfoOutput> getinfo(BaseInput input) {
        return mMallApi.getinfo(getRolePath(), input.toMap());
    }

    /**
     * 获取商品列表，去掉状态为 2 的商品
     */
    public Observable<ListOutput> list(BaseInput input) {
        // Removes status-2 products in place through the iterator, so statuses [1, 2, 1] become
        // [1, 1]. The list from getList must support removal, or ListIterator.remove throws.
        Function<ListOutput, ListOutput> function = rsp -> {
            ListIterator<Product> iterator = rsp.getList().listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().getStatus() == 2) {
                    iterator.remove();
                }
            }
            return rsp;
        };
        // Both role branches share the same filter function.
        return Role.STUDENT == mUserInfo.getMRole()
                ? (ApiFactory.getApi(edu.evbetra.mall.api.Student.class)
                .list(this.getRolePath(), input.toMap())).map(function) : (ApiFactory.getApi(edu.evbetra.mall.api.Parents.class)
                .list(this.getRolePath(), input.toMap())).map(function);
    }

    /**
     * 远程获取商品信息
     */
    public Observable<ListProductTypeOutput> listProductType(BaseInput input) {
        // Unlike list, the product type reply is returned with no post-processing.
        return Role.STUDENT == mUserInfo.getMRole()
                ? ApiFactory.getApi(edu.evbetra.mall.api.Student.class)
                .listProductType(this.getRolePath(), input.toMap()) : ApiFactory.getApi(edu.evbetra.mall.api.Parents.class)
                .listProductType(this.getRolePath(), input.toMap());
    }

    @Override
    public Observable<BaseData<CartInfo>> load(QueryKey key) {
        // Cart data never goes through the role-based APIs; both load and save use mCartLoader.
        return mCartLoader.load(key);
    }

    @Override
    public Observable<BaseResponse> save(QueryKey key, CartInfo data) {
        return mCartLoader.save(key, data);
    }
}
