/*
 * Runs an Alipay payment on a background thread and hands the raw result to a main-thread handler,
 * which turns it into success or error callbacks. The activity is held weakly, but the constructor
 * reads it to build the handler, so the activity must still be alive when the payment is created.
 * The order id sent with the result is the trade number in the pay info, or the out_trade_no entry
 * of the params string when that number is empty.
 */
package edu.evbetra.payment;

import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.payment.api.output.PayInfo;
import edu.evbetra.payment.api.output.PaymentResult;

import java.lang.ref.WeakReference;

class AlipayPayment extends PaymentMethod {
    private final WeakReference<FragmentActivity> activityRef;
    private final ValueConsumer<PaymentResult> successCallback;
    private final ValueConsumer<Throwable> errorCallback;
    private final PayResultHandler handler;

    public AlipayPayment(PayInfo info, WeakReference<FragmentActivity> activityRef,
                         ValueConsumer<PaymentResult> successCallback,
                         ValueConsumer<Throwable> errorCallback) {
        super(info);
        this.activityRef = activityRef;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.handler = new PayResultHandler(activityRef.get().getApplicationContext(),
                successCallback, errorCallback);
    }

    public String getOutTradeNo() {
        if ("".equals(info.getTradeno_yijiao())) {
            String trade_no = "";

            // Params are an &-separated key=value string, and the first non-empty entry containing
            // out_trade_no= is taken. For example, "a=1&out_trade_no=42&b=2" yields "42" once the
            // entry is split on =.
            for (String param : info.getParams().split("&")) {
                if (!TextUtils.isEmpty(param) && param.contains("out_trade_no=")) {
                    trade_no = param;
                    break;
                }
            }

            return trade_no.split("=")[1];
        } else {
            return info.getTradeno_yijiao();
        }
    }

    @Override
    public void start() {
        FragmentActivity activity = activityRef.get();
        String params = info.getParams();
        // PayTask.pay blocks until the SDK returns, which is why it runs on its own thread. The
        // result travels as message code 1, the only code the handler acts on. The order id is set
        // before sending, so the handler already has it when the message is processed.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(params, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.setOrderId(getOutTradeNo());
            handler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
