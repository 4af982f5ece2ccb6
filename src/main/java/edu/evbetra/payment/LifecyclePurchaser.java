/*
 * Ties purchases to an activity's lifecycle. buy posts the order input to the pay API, and the
 * subscriber picks Alipay or WeChat from the pay type and starts that payment. Every subscription
 * goes into one CompositeDisposable, which is disposed when the activity is destroyed, so later
 * responses are not delivered.
 */
package edu.evbetra.payment;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.support.v4.app.FragmentActivity;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.base.CommonSubscriber;
import edu.evbetra.base.DebugUtil;
import edu.evbetra.payment.api.input.MultiProductInput;
import edu.evbetra.payment.api.output.PayInfo;
import edu.evbetra.payment.api.output.PaymentResult;
import edu.evbetra.student.util.ToastHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

class LifecyclePurchaser implements Purchaser {
    private final WeakReference<FragmentActivity> activityRef;
    private final ValueConsumer<PaymentResult> successCallback;
    private final ValueConsumer<Throwable> errorCallback;
    private final CompositeDisposable disposables;
    private boolean destroyed;

    LifecyclePurchaser(FragmentActivity activity,
                       ValueConsumer<PaymentResult> successCallback,
                       ValueConsumer<Throwable> errorCallback) {
        this.activityRef = new WeakReference<>(activity);
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.disposables = new CompositeDisposable();
        // Only ON_DESTROY is handled. After dispose, a CompositeDisposable disposes anything added
        // to it at once, so a buy call after destruction starts no payment.
        activity.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            switch (event) {
                case ON_DESTROY:
                    destroyed = true;
                    disposables.dispose();
                    break;
            }
        });
    }

    /**
     * Pay type 1 maps to Alipay and 2 to WeChat, and any other value throws inside the success
     * handler. The activity is captured when the subscriber is built and is later used for the
     * error toast.
     */
    private CommonSubscriber createSubscriber(int payType) {
        FragmentActivity activity = activityRef.get();
        return CommonSubscriber.create((PayInfo payInfo) -> {
            PaymentMethod paymentMethod;
            switch (payType) {
                case 1:
                    paymentMethod = new AlipayPayment(payInfo, activityRef, successCallback, errorCallback);
                    break;
                case 2:
                    paymentMethod = new WeixinPayment(payInfo, activityRef, successCallback, errorCallback);
                    break;
                default:
                    throw new RuntimeException("we has not support this pay method " + payType);
            }
            paymentMethod.start();
        }, e -> {
            // A failed request is shown as a toast with its message, passed to errorCallback when
            // one was given, and then logged.
            ToastHelper.show(activity.getApplicationContext(), e.getMessage());
            if (errorCallback != null) {
                errorCallback.accept(e);
            }
            DebugUtil.printStackTraceToLogcat(e);
        });
    }

    @Override
    public void buy(MultiProductInput input) {
        Observer subscription = PaymentManager.getPayApi()
                .requestPayInfo(input.toMap())
                .subscribeWith(createSubscriber(input.getPaytype()));
        // The subscriber is added as a Disposable so that it is disposed along with the others on
        // ON_DESTROY.
        disposables.add((Disposable) subscription);
    }
}
