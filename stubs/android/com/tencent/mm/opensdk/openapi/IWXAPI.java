// Stand-in for the WeChat SDK's IWXAPI (see WXAPIFactory here: the served SDK cannot run under
// Robolectric), with the calls made here.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** The WeChat app's API level, 0 without a WeChat app. */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
