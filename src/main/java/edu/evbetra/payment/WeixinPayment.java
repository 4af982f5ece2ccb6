/*
 * Starts a WeChat payment through the WeChat SDK and learns the outcome from a broadcast with
 * action action.WeiXinPay. start first checks the installed app's reported API level, registers
 * the receiver once, then sends a PayReq built from the server-issued wechat parameters. The
 * receiver calls the success callback with the trade number only when the broadcast's result extra
 * is 1, and no other result triggers a callback here. A lifecycle observer unregisters the
 * receiver when the activity is destroyed.
 */
package edu.evbetra.payment;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.base.DebugUtil;
import edu.evbetra.payment.api.output.PayInfo;
import edu.evbetra.payment.api.output.PaymentResult;
import edu.evbetra.student.util.ToastHelper;

import java.lang.ref.WeakReference;

public class WeixinPayment extends PaymentMethod {
    private final WeakReference<FragmentActivity> activityRef;
    private final ValueConsumer<PaymentResult> successCallback;
    private final ValueConsumer<Throwable> errorCallback;
    /**
     * Stays null until the first supported start. It is checked so the receiver is registered at
     * most once per instance and can be unregistered on destroy.
     */
    private WeakReference<BroadcastReceiver> receiverRef;

    public WeixinPayment(PayInfo info, WeakReference<FragmentActivity> activityRef, ValueConsumer<PaymentResult> successCallback, ValueConsumer<Throwable> errorCallback) {
        super(info);
        this.activityRef = activityRef;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        // The observer is added at construction, so the activity must be alive when the payment is
        // created. Unregister failures are logged instead of being thrown.
        activityRef.get().getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            switch (event) {
                case ON_DESTROY:
                    if (receiverRef != null && receiverRef.get() != null) {
                        BroadcastReceiver receiver = receiverRef.get();
                        try {
                            activityRef.get().unregisterReceiver(receiver);
                        } catch (Exception e) {
                            DebugUtil.printStackTraceToLogcat(e);
                        }
                    }
                    break;
            }
        });
    }

    private void registerReceiver() {
        // Registers only when no receiver is recorded or its weak reference has been cleared, so
        // repeated start calls on one instance add no duplicate receivers.
        if (receiverRef == null || receiverRef.get() == null) {
            FragmentActivity activity = activityRef.get();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.WeiXinPay");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // result defaults to -1 when the extra is missing, so such a broadcast is not
                    // a success. errorCallback is never called from this receiver.
                    if ("action.WeiXinPay".equals(intent.getAction()) && intent.getIntExtra("result", -1) == 1) {
                        if (successCallback != null) {
                            PaymentResult paymentResult = new PaymentResult();
                            paymentResult.orderId = getTradeNo();
                            successCallback.accept(paymentResult);
                        }
                    }
                }
            };
            activity.registerReceiver(receiver, filter);
            receiverRef = new WeakReference<>(receiver);
        }
    }

    /**
     * Unlike the Alipay path there is no fallback to the params string; the order id is always
     * tradeno_yijiao.
     */
    public String getTradeNo() {
        return info.getTradeno_yijiao();
    }

    @Override
    public void start() {
        PayInfo.WeiXinInfo wechat_params = info.getWechat_params();
        FragmentActivity activity = activityRef.get();

        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
        // 将该app注册到微信
        msgApi.registerApp(wechat_params.getAppid());
        // 检查微信版本是否支持支付
        boolean support = msgApi.getWXAppSupportAPI() >= 570425345;
        // When the level check fails, only a toast is shown and neither callback is invoked.
        if (support) {
            // The receiver is registered before sendReq so that it is already listening when the
            // result broadcast arrives.
            registerReceiver();

            // Each PayReq field is copied unchanged from wechat_params, including the sign, which
            // arrives with the other fields and is not computed here.
            PayReq request = new PayReq();
            request.appId = wechat_params.getAppid();
            request.partnerId = wechat_params.getPartnerid();
            request.prepayId = wechat_params.getPrepayid();
            request.nonceStr = wechat_params.getNoncestr();
            request.timeStamp = wechat_params.getTimestamp();
            request.packageValue = wechat_params.getPackageValue();
            request.sign = wechat_params.getSign();

            msgApi.sendReq(request);
        } else {
            ToastHelper.show(activity.getApplicationContext(), R.string.wx_app_version_low);
        }
    }
}
