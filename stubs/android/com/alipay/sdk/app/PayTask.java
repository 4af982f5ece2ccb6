// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android). The served SDK loads under
// Robolectric, but it cannot pay here: with no Alipay app it goes to Alipay's own servers for its
// cashier (not reachable from here) and does not come back in any usable time, or answers a
// "duplicate request". This class takes its place: no money can move, so every payment answers
// "not paid" (resultStatus 4000) at once, and no web page is taken for an Alipay cashier.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * The resultStatus pay() answers. It stays 4000 (not paid); only tests set 9000 here to reach
     * the app's paid result screen.
     */
    public static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** Pays the order string; answers "resultStatus={..};memo={..};result={}" like the SDK. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={" + ("9000".equals(resultStatus) ? "" : "支付宝在此环境中不可用")
                + "};result={}";
    }

    /** Whether the URL is an Alipay cashier page this task pays through; none is here. */
    public synchronized boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
