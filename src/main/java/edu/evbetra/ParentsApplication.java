package edu.evbetra;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.MsgConstant;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import edu.evbetra.base.ContextSupplierHolder;
import edu.evbetra.base.Role;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.SplashActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.NotificationDialogActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.subject.SubjectManagerFactory;

public class ParentsApplication extends Application {

    private static final String TAG = "ParentsApplication";

    public static ParentsApplication instance;
    public static Context sContext;
    public static Resources sResourceManager;
    public static Handler sMainThreadHandler;

    public static IUmengCallback mEnableCallback = new PushCallback("enable");
    public static IUmengCallback mDisableCallback = new PushCallback("disable");

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sContext = getApplicationContext();
        sResourceManager = getResources();
        sMainThreadHandler = new Handler(Looper.getMainLooper());
        ContextSupplierHolder.setContextSupplier(() -> sContext);

        MainConstants.init(this);
        WebService.init(this);
        Fresco.initialize(this);
        SubjectManagerFactory.init(this, Role.PARENT);
        initPush();
    }

    /**
     * 注册推送，拿到的 device token 登录时上报给服务器
     */
    private void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                MainConstants.setDeviceToken(sContext, deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.w(TAG, "push register failed: " + s + " " + s1);
            }
        });
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // 点击通知：已登录直接弹出通知对话框，否则从启动页登录后再弹出
                Bundle notification = new Bundle();
                notification.putString("ticker", msg.ticker);
                notification.putString("notification", msg.custom);
                Intent intent = MainConstants.isLogin()
                        ? new Intent(context, NotificationDialogActivity.class).putExtras(notification)
                        : new Intent(context, SplashActivity.class).putExtra("notification", notification);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 按家长的通知设置配置推送：是否接收、声音、震动
     */
    public static void configNotification(Context context, ParentsLoginResponse.NotifySetting notifySetting) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        if ("1".equals(notifySetting.getReceive_notify())) {
            pushAgent.enable(mEnableCallback);
        } else {
            pushAgent.disable(mDisableCallback);
        }
        pushAgent.setNotificationPlaySound("1".equals(notifySetting.getNotify_with_sound())
                ? MsgConstant.NOTIFICATION_PLAY_SDK_ENABLE : MsgConstant.NOTIFICATION_PLAY_SDK_DISABLE);
        pushAgent.setNotificationPlayVibrate("1".equals(notifySetting.getNotify_shake())
                ? MsgConstant.NOTIFICATION_PLAY_SDK_ENABLE : MsgConstant.NOTIFICATION_PLAY_SDK_DISABLE);
    }

    private static class PushCallback implements IUmengCallback {
        private final String name;

        PushCallback(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess() {
            Log.i(TAG, "push " + name + " succeeded");
        }

        @Override
        public void onFailure(String s, String s1) {
            Log.w(TAG, "push " + name + " failed: " + s + " " + s1);
        }
    }
}
