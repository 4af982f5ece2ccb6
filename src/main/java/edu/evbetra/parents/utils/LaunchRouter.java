/*
 * Decides where the app goes after start-up. With a stored username and password it logs in on an
 * IO thread and handles the reply on the main thread: success stores the session and parent info,
 * sets up notifications, reports the device token, refreshes subjects and opens the home screen. A
 * missing account, an error or a nonzero retcode opens the login screen. Each route finishes the
 * calling activity.
 */
package edu.evbetra.parents.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import edu.evbetra.ParentsApplication;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.EncodeUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.model.LoginInput;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.main.model.UpdateDeviceTokenInput;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.subject.SubjectManagerFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Where the app goes after the splash and guide: with a stored account it logs in by itself and
 * opens the home screen, otherwise the login screen.
 */
public final class LaunchRouter {

    private LaunchRouter() {
    }

    public static void launch(final Activity activity, final Bundle notification) {
        final Context context = activity.getApplicationContext();
        String username = PreferencesUtils.getString(context, AnswerLabels.UpdatePreferenceKeys.USERNAME);
        // The password is stored encoded and is decoded with EncodeUtils before it is sent.
        String password = PreferencesUtils.getString(context, AnswerLabels.UpdatePreferenceKeys.PASSWORD);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            open(activity, LoginActivity.class, null);
            return;
        }
        LoginInput input = new LoginInput();
        input.username = username;
        input.password = EncodeUtils.decode(password);
        input.ostype = MainConstants.DEVICE_TYPE;
        input.devicetoken = MainConstants.getDeviceToken(context);
        // Cleared before the request, so a failed login leaves no earlier session id stored.
        PreferencesUtils.putString(context, AnswerLabels.UpdatePreferenceKeys.SESSION_ID, "");
        // Subscribed on an IO thread and observed on the main thread, so open() starts activities
        // from the main thread.
        WebService.get().parentLogin(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentsLoginResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request ends on the login screen.
                        open(activity, LoginActivity.class, null);
                    }

                    @Override
                    public void onNext(ParentsLoginResponse response) {
                        if (response.getRetcode() != 0) {
                            open(activity, LoginActivity.class, null);
                            return;
                        }
                        // Login state, session id and parent info are stored before the follow-up
                        // calls run and the home screen opens.
                        MainConstants.setLogin(true);
                        PreferencesUtils.putString(context, AnswerLabels.UpdatePreferenceKeys.SESSION_ID, response.getSessionid());
                        MainConstants.setParentInfo(response);
                        if (response.getNotify_setting() != null) {
                            ParentsApplication.configNotification(context, response.getNotify_setting());
                        }
                        syncAfterLogin();
                        refreshAfterLogin();
                        // Only this route passes the notification bundle on; the login routes drop
                        // it.
                        open(activity, MainActivityV2.class, notification);
                    }
                });
    }

    private static void open(Activity activity, Class<? extends Activity> target, Bundle notification) {
        Intent intent = new Intent(activity, target);
        // Every route tags the intent with the parents role flag.
        intent.putExtra(MainConstants.ROLE_FLAG, MainConstants.ROLE_PARENTS);
        if (notification != null) {
            intent.putExtra("notification", notification);
        }
        activity.startActivity(intent);
        // Finishing the caller takes it off the back stack, so Back does not return to it.
        activity.finish();
    }

    /**
     * 登录后把推送的 device token 报给服务器
     */
    public static void syncAfterLogin() {
        // Uses the application-wide context, so it can be called without an activity.
        Context context = ParentsApplication.sContext;
        String deviceToken = MainConstants.getDeviceToken(context);
        // A token equal to this marker string is not reported.
        if ("DEVICE_TOKEN_IS_NULL".equals(deviceToken)) {
            return;
        }
        UpdateDeviceTokenInput input = new UpdateDeviceTokenInput();
        input.devicetoken = deviceToken;
        input.description = "";
        // The result and any error are ignored, and nothing is observed on the main thread since
        // no UI is touched.
        WebService.get().updateDevice(input.toMap())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                    }
                });
    }

    /**
     * 登录后重新加载这个家长的学科
     */
    public static void refreshAfterLogin() {
        SubjectManagerFactory.get().refreshAll(null);
    }
}
