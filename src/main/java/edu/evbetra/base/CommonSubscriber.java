/*
 * RxJava observer for BaseResponse streams that filters server results and maps failures to
 * toasts. onNext first lets a logout handler consume the response, then passes retcode 0 (or any
 * retcode when enabled) to the OnNextListener and turns other retcodes into an ArgumentsException
 * routed through onError. onError shows an optional fixed toast, then either delegates to the
 * OnErrorListener or picks a toast by exception type, and finally calls the OnPostErrorListener.
 * The nested Builder fills in defaults, and the static create and empty helpers build common
 * setups.
 */
package edu.evbetra.base;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;

import edu.evbetra.callback.BinaryFunction;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.student.util.ToastHelper;
import edu.evbetra.student.module.main.entity.BaseResponse;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava2.HttpException;

public class CommonSubscriber<T extends BaseResponse> extends DisposableObserver<T> {

    private static final String TAG = "====_DialogSubscriber";
    private static final int DIALOG_SUGGESSTION_TIME = 0;
    /**
     * Values for the DismissPolicy int annotation; the Builder starts from
     * ACCEPT_SUGGESTION_POLICY.
     */
    public static final int ACCEPT_SUGGESTION_POLICY = 0;
    public static final int DISMISS_IMMEDIATELY_POLICY = 1;

    private Context context;
    /**
     * String resource toasted at the start of every onError when non-zero, before any
     * type-specific handling.
     */
    private int errorMsg;
    private OnNextListener<T> onNextListener;
    private OnErrorListener onErrorListener;
    private OnPostErrorListener onPostErrorListener;
    private long mDialogLiveTimeSpan;
    /**
     * When true, responses with a non-zero retcode reach onNextListener instead of being turned
     * into errors.
     */
    private boolean enableNoneZeroRetcode;
    private boolean handleLogout;
    /**
     * Returns true when it has dealt with the response itself, which makes onNext skip all further
     * handling.
     */
    private BinaryFunction<Context,BaseResponse,Boolean> mLogoutHandler;

    /**
     * Source-retained IntDef limiting dismiss policy ints to the two constants above; only lint
     * checks it.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @IntDef(value = {ACCEPT_SUGGESTION_POLICY, DISMISS_IMMEDIATELY_POLICY})
    public @interface DismissPolicy {

    }

    public interface OnNextListener<T> {
        void onNext(T response);
    }

    public interface OnErrorListener {
        void onError(Throwable e);
    }

    /**
     * Runs after onError's own handling, whichever branch was taken.
     */
    public interface OnPostErrorListener {
        void onPostError(Throwable e);
    }

    /**
     * Collects settings with defaults and produces a CommonSubscriber; each setter returns this
     * for chaining.
     */
    public static class Builder<T extends BaseResponse> {

        public static final int NO_DIALOG = 0;

        @StringRes
        int mErrorToastMsg;
        @DismissPolicy
        int mDismissPolicy;

        View mAttachView;
        long mDialogLiveTimeSpan;
        OnNextListener<T> mOnNextListener;
        OnErrorListener mOnErrorListener;
        OnPostErrorListener mOnPostErrorListener;
        Context mContext;
        boolean cancelable;
        boolean enableNoneZeroRetcode;
        boolean handleLogout;
        private BinaryFunction<Context,BaseResponse,Boolean> mLogoutHandler;

        /**
         * Takes its context from ContextSupplierHolder's supplier.
         */
        public Builder() {
            this(ContextSupplierHolder.getContextSupplier().get());
        }

        /**
         * Cancelable defaults to whether a context was given.
         */
        public Builder(Context mContext) {
            this(mContext,mContext!=null);
        }

        public Builder(Context mContext, boolean cancelable){
            this.mContext=mContext;
            mErrorToastMsg=0;
            this.cancelable=cancelable;
            mOnNextListener=null;
            mOnErrorListener=null;
            mOnPostErrorListener=null;
            mAttachView=null;
            mDialogLiveTimeSpan= DIALOG_SUGGESSTION_TIME;
            mDismissPolicy=ACCEPT_SUGGESTION_POLICY;
            enableNoneZeroRetcode=false;
            // Logout handling is on by default and uses the handler from
            // HandlerLogoutHanderHolder; onNext calls it for every response while this stays true.
            handleLogout=true;
            mLogoutHandler= HandlerLogoutHanderHolder.getmLogoutHandler();
        }

        public Builder<T> setErrorToastMsg(@StringRes int msg) {
            mErrorToastMsg = msg;
            return this;
        }

        public Builder<T> setOnNextListener(OnNextListener<T> onNextListener) {
            mOnNextListener = onNextListener;
            return this;
        }

        public Builder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder<T> setOnErrorListener(OnErrorListener onErrorListener) {
            mOnErrorListener = onErrorListener;
            return this;
        }

        public Builder<T> setOnPostErrorListener(OnPostErrorListener onPostErrorListener) {
            mOnPostErrorListener = onPostErrorListener;
            return this;
        }

        public Builder<T> setAttachView(View attachView) {
            mAttachView = attachView;
            return this;
        }

        public Builder<T> setDialogLiveTimeSpan(long dialogLiveTimeSpan) {
            mDialogLiveTimeSpan = dialogLiveTimeSpan;
            return this;
        }

        public Builder<T> setAttachView(@DismissPolicy int dismissPolicy) {
            mDismissPolicy = dismissPolicy;
            return this;
        }

        public Builder<T> enableNoneRetcode(boolean enableNoneRetcode){
            enableNoneZeroRetcode =enableNoneRetcode;
            return this;
        }

        public Builder<T> setHandleLogout(boolean handleLogout){
            this.handleLogout=handleLogout;
            return this;
        }
        public Builder<T> setLogoutHandler(BinaryFunction<Context,BaseResponse,Boolean> logoutHandler){
            this.mLogoutHandler=logoutHandler;
            return this;
        }

        public CommonSubscriber<T> build() {
            return new CommonSubscriber<T>(mContext, mErrorToastMsg,cancelable,mOnNextListener,mOnErrorListener,mOnPostErrorListener,null, mDialogLiveTimeSpan, enableNoneZeroRetcode,handleLogout, mLogoutHandler);
        }

    }

    public CommonSubscriber(Context context, @StringRes int errorMsg,
                            boolean cancelable, OnNextListener<T> onNextListener,
                            OnErrorListener onErrorListener,
                            OnPostErrorListener onPostErrorListener, View attachView,
                            long dialogLiveTimeSpan,
                            boolean enableNoneZeroRetcode, boolean handleLogout, BinaryFunction<Context, BaseResponse, Boolean> logoutHandler) {
        this.context = context;
        this.errorMsg = errorMsg;
        this.onNextListener = onNextListener;
        this.onErrorListener = onErrorListener;
        this.onPostErrorListener = onPostErrorListener;
        this.mDialogLiveTimeSpan = dialogLiveTimeSpan;
        this.enableNoneZeroRetcode = enableNoneZeroRetcode;
        this.handleLogout=handleLogout;
        this.mLogoutHandler=logoutHandler;
    }
    /**
     * Success-only subscriber: failures fall through to onError's type-based toasts.
     */
    public static <T extends BaseResponse> CommonSubscriber create(ValueConsumer<T> valueConsumer){
        return new Builder<T>().setOnNextListener(response -> valueConsumer.accept(response)).build();
    }

    /**
     * The failure consumer runs after onError's toast and may be null, in which case it is
     * skipped.
     */
    public static <T extends BaseResponse> CommonSubscriber create(ValueConsumer<T> valueConsumer,ValueConsumer<Throwable> throwableValueConsumer){
        return new Builder<T>()
                .setOnNextListener(response -> valueConsumer.accept(response))
                .setOnPostErrorListener(throwable -> {
                    if (throwableValueConsumer!=null) {
                        throwableValueConsumer.accept(throwable);
                    }
                })
                .build();
    }

    /**
     * Observer with no listeners; a non-zero retcode or any error still produces a toast, and
     * logout handling still applies.
     */
    public static Observer<BaseResponse> empty() {
        return new CommonSubscriber.Builder<BaseResponse>().build();
    }

    /**
     * Logs in chunks of at most 2000 characters by recursing on the remainder; a 4500-character
     * string yields entries of 2000, 2000 and 500.
     */
    private void largeLog(String tag, String s) {
        if (s.length() > 2000) {
            Log.e(tag, s.substring(0, 2000));
            largeLog(tag, s.substring(2000));
        } else {
            Log.e(tag, s);
        }
    }

    private void printStackTraceToLogcat(Throwable e) {
        StackTraceElement elements[] = e.getStackTrace();
        StringBuilder builder = new StringBuilder();
        builder.append(e.getMessage()).append('\n');
        for (StackTraceElement element : elements) {
            builder.append('\t').append(element.toString()).append('\n');
        }
        largeLog(TAG, builder.toString());
    }

    @Override
    public void onComplete() {
    }

    @CallSuper
    @Override
    public void onError(Throwable e) {
        // The fixed message shows first and does not stop the listener or type-specific toast
        // below, so both can appear.
        if (errorMsg != 0) {
            ToastHelper.show(context, errorMsg);
        }
        // A supplied OnErrorListener replaces all type-based toasts; without one, a
        // SocketTimeoutException for example shows socket_time_out.
        if (onErrorListener != null) {
            onErrorListener.onError(e);
        } else if (e instanceof ArgumentsException) {
            // ArgumentsException carries user-facing text, such as the server message built in
            // onNext.
            ToastHelper.show(context, e.getMessage());
        } else if (e instanceof SocketException || e instanceof UnknownHostException) {
            ToastHelper.show(context, R.string.network_fail);
        } else if (e instanceof SocketTimeoutException) {
            ToastHelper.show(context, R.string.socket_time_out);

        } else {
            if (e instanceof HttpException) {
            }
            // Any other exception, HttpException included, shows the generic network failure text.
            ToastHelper.show(context, R.string.network_fail);
        }
        if (onPostErrorListener != null) {
            onPostErrorListener.onPostError(e);
        }
    }

    @Override
    public void onNext(T t) {

        // A logout handler returning true ends handling here; context must be non-null because its
        // application context is taken.
        if (handleLogout&&mLogoutHandler.apply(context.getApplicationContext(),t)){
            return;
        }
        // Example: retcode 5 with enableNoneZeroRetcode false takes the else branch, so onError
        // receives an ArgumentsException with the response message and, without an
        // OnErrorListener, toasts that message.
        if (t.retcode==0||enableNoneZeroRetcode) {
            if (onNextListener != null) {
                try {
                    onNextListener.onNext(t);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A listener failure is rewrapped as a plain RuntimeException holding only the
                    // message, so default handling shows the network failure toast for it.
                    onError(new RuntimeException(e.getMessage()));
                }
            }
        }else{
            onError(new ArgumentsException( t.getMsg()));
        }
    }

}
