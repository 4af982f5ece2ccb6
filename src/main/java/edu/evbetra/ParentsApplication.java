/*
 * Sets up process-wide state when the app process starts. onCreate first publishes the application
 * object, its context, its resources and a main-looper Handler in static fields, and hands a
 * context supplier to ContextSupplierHolder. It then initialises shared modules, configures the
 * mall and registers for push. The mall suppliers read the parent's info from MainConstants each
 * time they are called, so they follow whoever is logged in at that moment. Push registration
 * stores the device token, and a notification click opens a dialog or the splash screen depending
 * on login state. configNotification applies the parent's notification settings.
 */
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

import edu.evbetra.auth.AuthorizerHolder;
import edu.evbetra.base.ContextSupplierHolder;
import edu.evbetra.base.DefaultIdAndName;
import edu.evbetra.base.Forward;
import edu.evbetra.base.Role;
import edu.evbetra.base.Router;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.SplashActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.mall.HostDelegateBuilder;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.context.UserInfo;
import edu.evbetra.mall.ui.OrderListActivity;
import edu.evbetra.parents.activity.NotificationDialogActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.student.module.main.entity.IdAndName;
import edu.evbetra.subject.SubjectManagerFactory;

import java.util.ArrayList;
import java.util.List;

public class ParentsApplication extends Application {

    private static final String TAG = "ParentsApplication";

    /**
     * Set in onCreate and null before it runs; other code reads these statics directly.
     */
    public static ParentsApplication instance;
    public static Context sContext;
    public static Resources sResourceManager;
    public static Handler sMainThreadHandler;

    /**
     * Shared by every configNotification call; they only log the outcome.
     */
    public static IUmengCallback mEnableCallback = new PushCallback("enable");
    public static IUmengCallback mDisableCallback = new PushCallback("disable");

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sContext = getApplicationContext();
        sResourceManager = getResources();
        sMainThreadHandler = new Handler(Looper.getMainLooper());
        // The supplier reads sContext at each call rather than capturing it, and sContext is
        // assigned just above.
        ContextSupplierHolder.setContextSupplier(() -> sContext);

        // The mall suppliers registered in prepareMall call MainConstants and
        // SubjectManagerFactory, so both are initialised before prepareMall runs.
        MainConstants.init(this);
        WebService.init(this);
        Fresco.initialize(this);
        SubjectManagerFactory.init(this, Role.PARENT);
        prepareMall();
        initPush();
    }

    /**
     * 商城：用户是当前登录的家长（角色 PARENT），收货电话是家长的手机，订单可以给他的每个孩子买；
     * 这些在商城每次用到时才从家长信息里读取。家长端没有"我的课程"页，买到的课程在商城"我的订单"里看。
     */
    private void prepareMall() {
        // The supplier below returns this same Router each time; its one entry maps
        // MallContext.ACTIVITY_MALL_COURSE to OrderListActivity's class name.
        Router router = new Router();
        router.save(new Forward(MallContext.ACTIVITY_MALL_COURSE, OrderListActivity.class.getName()));
        MallContext.prepare(this, new HostDelegateBuilder()
                .setUserInfoSupplier(() -> new UserInfo().setId(String.valueOf(MainConstants.getParentInfo().puid))
                        .setName(MainConstants.getParentInfo().name).setMRole(Role.PARENT))
                .setShipPhoneNumberSupplier(() -> MainConstants.getParentInfo().phone)
                .setProxyUserSupplier(() -> {
                    List<IdAndName> children = new ArrayList<>();
                    // Null children gives an empty list; each child's numeric cuid becomes a
                    // string id, e.g. 42 becomes "42".
                    if (MainConstants.getParentInfo().children != null) {
                        for (ParentsLoginResponse.Children child : MainConstants.getParentInfo().children) {
                            children.add(idAndName(String.valueOf(child.cuid), child.name));
                        }
                    }
                    return children;
                })
                .setSubjectSupplier(() -> {
                    List<IdAndName> subjects = new ArrayList<>();
                    // Each in-use subject id is paired with its name from SubjectManagerFactory;
                    // null ids give an empty list.
                    if (MainConstants.getParentInfo().in_used_subject_ids != null) {
                        for (Long id : MainConstants.getParentInfo().in_used_subject_ids) {
                            subjects.add(idAndName(String.valueOf(id), SubjectManagerFactory.get().getSubjectName(id)));
                        }
                    }
                    return subjects;
                })
                .setRouterSupplier(() -> router));
        // 家长端没有等着购买结果的页面（没有按商城商品锁住的内容），付款成功后商城显示自己的成功页
        AuthorizerHolder.setAuthorizer((realm, result) -> false);
    }

    /**
     * Builds a DefaultIdAndName from raw strings for the supplier lists above.
     */
    private static IdAndName idAndName(String id, String name) {
        DefaultIdAndName idAndName = new DefaultIdAndName();
        idAndName.setId(id);
        idAndName.setName(name);
        return idAndName;
    }

    /**
     * 注册推送，拿到的 device token 登录时上报给服务器
     */
    private void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is stored through MainConstants with the application context; a failed
                // registration below is only logged, with no retry here.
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
                // Logged in: the ticker and notification text go straight into the dialog's
                // extras. Not logged in: the whole Bundle is nested under the "notification" extra
                // of the splash intent, one level deeper.
                Intent intent = MainConstants.isLogin()
                        ? new Intent(context, NotificationDialogActivity.class).putExtras(notification)
                        : new Intent(context, SplashActivity.class).putExtra("notification", notification);
                // Needed because the handler's context is not necessarily an Activity, and
                // starting an activity from a non-activity context requires a new task.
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
        // Only the exact string "1" turns a setting on; null or any other value counts as off, for
        // receiving, sound and vibration alike.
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

    /**
     * Logs the success or failure of an enable or disable call, labelled with its name, e.g. "push
     * disable failed: ...".
     */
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
