/*
 * Factory contract for a Purchaser bound to an activity, reporting payment outcomes through
 * success and error callbacks.
 */
package edu.evbetra.mall.context;

import android.support.v4.app.FragmentActivity;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.payment.Purchaser;
import edu.evbetra.payment.api.output.PaymentResult;

public interface PaymentFacotry {

  Purchaser getPayment(FragmentActivity responsibleActivity, ValueConsumer<PaymentResult>success, ValueConsumer<Throwable>error);
}
