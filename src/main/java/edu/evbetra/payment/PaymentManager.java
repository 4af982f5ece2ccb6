/*
 * Entry point for payments. getPayApi fetches the registered PayApi from ApiFactory and fails with
 * a message when it is absent. createBuyer returns a Purchaser bound to the activity's lifecycle.
 */
package edu.evbetra.payment;

import android.support.v4.app.FragmentActivity;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.base.Objects;
import edu.evbetra.payment.api.PayApi;
import edu.evbetra.payment.api.output.PaymentResult;
import edu.evbetra.student.http.ApiFactory;

public class PaymentManager {
    public static PayApi getPayApi() {
        PayApi payApi = ApiFactory.getApi(PayApi.class);
        Objects.requireNonNull(payApi, "PayApi not registed");
        return payApi;
    }

    public static Purchaser createBuyer(FragmentActivity activity,
                                        ValueConsumer<PaymentResult> successCallback,
                                        ValueConsumer<Throwable> errorCallback) {
        return new LifecyclePurchaser(activity, successCallback, errorCallback);
    }
}
