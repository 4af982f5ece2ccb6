// Stand-in for Umeng push's UmengNotificationClickHandler (com.umeng.umsdk:push). The served AAR's
// class fails the JVM's bytecode verifier (like its PushAgent), so it cannot run under Robolectric.
// This class takes its place: a tapped message goes to the action its after_open names, the app's
// custom action or, for any other, the app's start screen; a dismissed message does nothing.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler implements UHandler {

    @Override
    public void handleMessage(Context context, UMessage msg) {
        if (!msg.clickOrDismiss) {
            return;
        }
        if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        } else {
            launchApp(context, msg);
        }
    }

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
