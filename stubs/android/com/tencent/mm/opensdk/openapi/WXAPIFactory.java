// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.opensdk:wechat-sdk-android). Most of the
// served SDK's classes (its API implementation, PayReq, its Log) fail the JVM's bytecode verifier,
// so it cannot run under Robolectric; nor is there a WeChat app here. The API this hands out answers
// as the SDK does on a device without WeChat: no WeChat app, nothing sent, no WeChat intent handled.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
