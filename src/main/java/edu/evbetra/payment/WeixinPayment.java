package edu.evbetra.payment;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import com.d.a.a.f.e;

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
    private WeakReference<BroadcastReceiver> receiverRef;

    public WeixinPayment(PayInfo info, WeakReference<FragmentActivity> activityRef, ValueConsumer<PaymentResult> successCallback, ValueConsumer<Throwable> errorCallback) {
        super(info);
        this.activityRef = activityRef;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        activityRef.get().getLifecycle().a((GenericLifecycleObserver) (source, event) -> {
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
        if (receiverRef == null || receiverRef.get() == null) {
            FragmentActivity activity = activityRef.get();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.WeiXinPay");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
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

    public String getTradeNo() {
        return info.getTradeno_yijiao();
    }

    @Override
    public void start() {
        PayInfo.WeiXinInfo wechat_params = info.getWechat_params();
        FragmentActivity activity = activityRef.get();

        com.d.a.a.f.b msgApi = e.a(activity, null);
        // 将该app注册到微信
        msgApi.a(wechat_params.getAppid());
        // 检查微信版本是否支持支付
        boolean support = msgApi.b() >= 570425345;
        if (support) {
            registerReceiver();

            com.d.a.a.e.b request = new com.d.a.a.e.b();
            request.c_3 = wechat_params.getAppid();
            request.d = wechat_params.getPartnerid();
            request.e = wechat_params.getPrepayid();
            request.f = wechat_params.getNoncestr();
            request.g = wechat_params.getTimestamp();
            request.h = wechat_params.getPackageValue();
            request.i = wechat_params.getSign();

            msgApi.a(request);
        } else {
            ToastHelper.show(activity.getApplicationContext(), R.string.wx_app_version_low);
        }
    }
}
