/*
 * Receives the Alipay result string on the main looper and turns it into callbacks. AlipayPayment
 * sets the order id and then posts message code 1 with the raw result. Status 9000 produces a
 * PaymentResult carrying that order id for the success callback. Any other status shows a toast
 * and reports a generic exception to the error callback.
 */
package edu.evbetra.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.parents.model.membership.PayResult;
import edu.evbetra.payment.api.output.PaymentResult;
import edu.evbetra.student.util.ToastHelper;

class PayResultHandler extends Handler {
    private final ValueConsumer<PaymentResult> successCallback;
    private final ValueConsumer<Throwable> errorCallback;
    private final Context context;
    /**
     * Set from the payment thread just before each message is posted, and read in handleMessage on
     * the main thread.
     */
    private String orderId;

    PayResultHandler(Context context,
                     ValueConsumer<PaymentResult> successCallback,
                     ValueConsumer<Throwable> errorCallback) {
        super(Looper.getMainLooper());
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.context = context;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String payResult = new PayResult((String) msg.obj).getResultStatus();
                if (TextUtils.equals(payResult, "9000")) {
                    if (successCallback != null) {
                        PaymentResult paymentResult = new PaymentResult();
                        paymentResult.orderId = this.orderId;
                        successCallback.accept(paymentResult);
                    }
                    break;
                } else if (TextUtils.equals(payResult, "8000")) {
                    ToastHelper.show(context, R.string.pay_result_confirm);
                } else {
                    ToastHelper.show(context, R.string.pay_failed);
                }
                if (errorCallback != null) {
                    errorCallback.accept(new RuntimeException("pay failed"));
                }
                break;
        }
    }
}
