/*
 * Mall context for local runs: it seeds a fixed sample shipping address, swaps in a purchaser
 * whose multi-product buy reports success at once, reads mall data through LocalDataSource and
 * uses a host delegate that makes fixed users and lists. The base class calls the init hooks and
 * then customContextAfterInit, which relies on the parent's setup having already run.
 */
package edu.evbetra.mall.context;

import edu.evbetra.address.NodeRepocitoryFactory;
import edu.evbetra.base.Role;
import edu.evbetra.base.Router;
import edu.evbetra.mall.HostDelegate;
import edu.evbetra.mall.api.DataSource;
import edu.evbetra.mall.api.LocalDataSource;
import edu.evbetra.mall.api.MallApi;
import edu.evbetra.payment.PurchaseUtils;
import edu.evbetra.payment.Purchaser;
import edu.evbetra.payment.api.input.BuyProductInput;
import edu.evbetra.payment.api.input.MultiProductInput;
import edu.evbetra.payment.api.output.PaymentResult;
import edu.evbetra.student.http.ApiFactory;
import edu.evbetra.student.module.main.entity.IdAndName;

import io.reactivex.Observable;

public class LocalMallContext extends MallContext {

    @Override
    protected void customContextAfterInit() {
        // The parent setup runs first, so its location address exists before it is changed here.
        super.customContextAfterInit();
        // Node 330105 is looked up in the shared address node repository and set as the default
        // shipping location.
        getLocationAddress().setAddress("address of sample")
                            .setAddressNode(NodeRepocitoryFactory.get().getNode(330105L));
        // The success and failure callbacks are captured per purchaser, so each activity gets its
        // own callback pair.
        setPaymentFacotry((activity, success, failed) -> new Purchaser() {

            public void buy(BuyProductInput buyProductInput) {
                // Single-product buys still go through the normal purchase flow.
                PurchaseUtils.purchase(this, buyProductInput);
            }

            @Override
            public void buy(MultiProductInput input) {
                // Multi-product buys skip payment and report success straight away with a fixed
                // order id, and the failure callback is never called here.
                PaymentResult paymentResult = new PaymentResult();
                paymentResult.orderId = "from-LocalMallContext";
                success.accept(paymentResult);
            }
        });
    }

    @Override
    protected DataSource initDataSource() {
        // The data source is built with the current user info, which getUserInfo takes from the
        // host delegate.
        return new LocalDataSource(getUserInfo(), ApiFactory.getApi(MallApi.class));
    }

    @Override
    protected HostDelegate initHostDelegate() {
        return new LocalHostDelegate();
    }


    /**
     * Host delegate that builds its values on each call, so callers always get new objects.
     */
    static class LocalHostDelegate implements HostDelegate {

        @Override
        public UserInfo getUserInfo() {
            UserInfo userInfo = new UserInfo();
            // The fixed user has id "1000" and the PARENT role.
            userInfo.setId("1000").setName("userInfo").setMRole(Role.PARENT);
            return userInfo;
        }

        @Override
        public Router getRouter() {
            return new Router();
        }

        @Override
        public String getShipPhoneNumber() {
            return "1380000000";
        }

        @Override
        public <T extends IdAndName> Observable<T> getSubjectItems() {
            // Emits ten items with ids "1" to "10", each a UserInfo named like "subjectItem-3".
            return Observable.range(1, 10).map(e -> {
                UserInfo userInfo = new UserInfo();
                userInfo.setId(e.toString()).setName("subjectItem-" + e);
                return (T) userInfo;
            });
        }

        @Override
        public <T extends IdAndName> Observable<T> getProxyUsers() {
            return Observable.range(1, 10).map(e -> {
                UserInfo userInfo = new UserInfo();
                userInfo.setId(e.toString()).setName("proxyUsers-" + e);
                return (T) userInfo;
            });
        }
    }
}
