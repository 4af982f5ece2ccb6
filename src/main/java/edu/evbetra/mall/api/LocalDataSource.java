/*
 * Subclass that answers getinfo, list, listProductsInUse and a SearchOrdersInput overload of
 * searchOrder with data built in memory, each wrapped in an Observable. integralRank, getExamInfo,
 * getProduct, listProductType and the cart calls are inherited. Because searchOrder here takes
 * SearchOrdersInput rather than BaseInput, it does not override the parent method. A caller
 * holding a BaseInput therefore reaches DataSource.searchOrder.
 */
package edu.evbetra.mall.api;

import edu.evbetra.mall.api.input.ListProductsInUseInput;
import edu.evbetra.mall.api.input.SearchOrdersInput;
import edu.evbetra.mall.api.output.CourseInfo;
import edu.evbetra.mall.api.output.CourseResourceItem;
import edu.evbetra.mall.api.output.GetInfoOutput;
import edu.evbetra.mall.api.output.ListOutput;
import edu.evbetra.mall.api.output.ListProductInUserItem;
import edu.evbetra.mall.api.output.ListProductsInUseOutput;
import edu.evbetra.mall.api.output.OrderItem;
import edu.evbetra.mall.api.output.PricePacakge;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.api.output.SearchOrderListInfo;
import edu.evbetra.mall.context.UserInfo;
import edu.evbetra.student.module.main.api.input.BaseInput;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalDataSource extends DataSource {

    /**
     * The same image string is set on every product that list builds.
     */
    private String img ="https://static.example/images/math_icon.png";

    public LocalDataSource(UserInfo userInfo, MallApi mallApi) {
        super(userInfo, mallApi);
    }

    @Override
    public Observable<GetInfoOutput> getinfo(BaseInput input) {
        GetInfoOutput output = new GetInfoOutput();
        CourseInfo courseInfo = new CourseInfo();
        List<CourseResourceItem> resource_list = new ArrayList<>();
        // Builds ten resources with ids 0 to 9, named CourseResourceItem-0 to
        // CourseResourceItem-9. The completed exams are set to 1, 3 and 5.
        for (int i = 0; i < 10; i++) {
            CourseResourceItem item = new CourseResourceItem()
                    .setId(i)
                    .setName("CourseResourceItem-" + i);
            resource_list.add(item);
        }
        courseInfo.setResource_list(resource_list);
        output.setCompleteExam(Arrays.asList(1,3,5));
        output.setCourseInfo(courseInfo);
        return Observable.just(output);
    }

    @Override
    public Observable<ListOutput> list(BaseInput input) {
        ListOutput out = new ListOutput();
        List<Product> list = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            Product e = new Product();
            e.setDescription("description" + i);
            e.setProductId(i);
            e.setImg(img);
            e.setStatus(1);
            ArrayList<PricePacakge> arrayList = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                PricePacakge pricePacakge = new PricePacakge();
                pricePacakge.setDays(100);
                // For product i and package j, current price is 100 + (i + 1)(j + 1) and price is
                // 200 + i·j. Product 2, package 1 gives 106 and 202, with integral 602.
                pricePacakge.setCurrent_price(100 + (i + 1) * (j + 1));
                pricePacakge.setDiscount(80d);
                pricePacakge.setName("price" + j);
                pricePacakge.setPrice(200 + i * (j));
                pricePacakge.setIntegral(600 + i);
                arrayList.add(pricePacakge);
            }
            e.setPrice_pacakge(arrayList);
            list.add(e);
        }
        out.setProducts(list);;
        // fromArray with one argument emits that single ListOutput and completes.
        return Observable.fromArray(out);
    }

    @Override
    public Observable<ListProductsInUseOutput> listProductsInUse(BaseInput input) {
        // The cast throws ClassCastException if the input is any other BaseInput type.
        ListProductsInUseInput origin = (ListProductsInUseInput) input;
        return Observable.range(0, 10)
                .map(n -> {
                    ListProductInUserItem item = new ListProductInUserItem();
                    item.setProduct__name("prduct-" + origin.getIs_book() + "-" + String.valueOf(n));
                    // The product id is is_book shifted left by n + 8. is_book 1 and n 2 give 1 <<
                    // 10 = 1024, while is_book 0 gives 0 for every item.
                    item.setProduct_id(origin.getIs_book() << (n + 8));
                    item.setPercent(0.01*n);
                    return item;
                })
                .collect(ArrayList<ListProductInUserItem>::new, List::add)
                .map(list ->  new ListProductsInUseOutput().setRetlist(list))
                .toObservable();
    }

    public Observable<SearchOrderListInfo> searchOrder(SearchOrdersInput input) {
        return Observable.range(0, 10)
                .map(n -> {
                    OrderItem item = new OrderItem();
                    item.setProduct__name("prduct-" + input.getProduct_type() + "-" + String.valueOf(n));
                    // Addition binds tighter than shift, so the id is (100 + product type) << (n +
                    // 8). Type 1 and n 0 give 101 << 8 = 25856.
                    item.setProduct_id(100+input.getProduct_type() << (n +8));
                    item.setQuantity(1+n);
                    item.setPaiddatetime("2017-02-18T20:42:00.407");
                    // Status alternates 0 and 1 by the parity of n. Product type is 0 for n = 0,
                    // 3, 6 and 9, and 1 otherwise.
                    item.setOrder_status(n%2==0 ? 0 : 1);
                    item.setProduct__producttype(n%3 == 0 ? 0 : 1);
                    item.setTotal_fee(String.valueOf(100.8 + 1.1 *n ));
                    item.setIntegral(n*100 + 1);
                    return item;
                })
                .collect(ArrayList<OrderItem>::new, List::add)
                .map(list ->  new SearchOrderListInfo().setRetlist(list))
                .toObservable();
    }
}
