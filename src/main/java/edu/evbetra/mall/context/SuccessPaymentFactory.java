/*
 * PaymentFacotry whose purchasers complete every purchase at once as successful, with no real
 * payment step.
 */
package edu.evbetra.mall.context;

import android.support.v4.app.FragmentActivity;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.payment.Purchaser;
import edu.evbetra.payment.api.input.BuyProductInput;
import edu.evbetra.payment.api.input.MultiProductInput;
import edu.evbetra.payment.api.output.PaymentResult;

public class SuccessPaymentFactory implements PaymentFacotry {

  @Override
  public Purchaser getPayment(FragmentActivity responsibleActivity, ValueConsumer<PaymentResult> success, ValueConsumer<Throwable> error) {

    // Both buy overloads call the success consumer right away with a fresh PaymentResult; the
    // activity and error consumer are never used.
    return new Purchaser() {

      public void buy(BuyProductInput buyProductInput) {
        success.accept(new PaymentResult());
      }

      @Override
      public void buy(MultiProductInput multiProductInput) {
        success.accept(new PaymentResult());
      }
    };
  }
}
