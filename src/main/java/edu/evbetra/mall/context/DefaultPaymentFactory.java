/*
 * Standard payment factory that hands the calling activity and the success and failure callbacks
 * straight to PaymentManager to build a Purchaser.
 */
package edu.evbetra.mall.context;

import android.support.v4.app.FragmentActivity;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.payment.PaymentManager;
import edu.evbetra.payment.Purchaser;
import edu.evbetra.payment.api.output.PaymentResult;

public class DefaultPaymentFactory implements PaymentFacotry {

    @Override
    public Purchaser getPayment(FragmentActivity activity, ValueConsumer<PaymentResult> success,
                                ValueConsumer<Throwable> failed) {
        // Every call builds a new buyer, so no Purchaser is shared between activities.
        return PaymentManager.createBuyer(activity, success, failed);
    }
}
