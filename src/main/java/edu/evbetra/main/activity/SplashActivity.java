/*
 * Waits SPLASH_DELAY after the screen is set up, then opens either the guide screen or the normal
 * launch route. The choice compares the installed version code with "lastVersionCode" in the
 * "show_guide" preferences, so a fresh install or an upgrade gets the guide. The notification
 * bundle from the launching intent is forwarded on both paths. Pending callbacks are removed in
 * onDestroy, and route also checks isFinishing, so no screen is started from a splash that is
 * going away.
 */
package edu.evbetra.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import edu.evbetra.R;
import edu.evbetra.parents.utils.LaunchRouter;

/**
 * 启动页：新版本第一次启动先看引导页，否则直接进入登录流程。
 */
public class SplashActivity extends BaseActivity2 {

    /**
     * In milliseconds, the unit postDelayed expects.
     */
    private static final long SPLASH_DELAY = 1000;

    /**
     * Null when the launching intent has no "notification" extra; it is forwarded unchanged in
     * either case.
     */
    private Bundle notifyBundle;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the activity, which is
     * the main thread, so route runs on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getContentLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
        notifyBundle = getIntent().getBundleExtra("notification");
    }

    @Override
    protected void setHeader() {
    }

    @Override
    protected void setContentView() {
        // Routing is posted rather than done here so the splash layout stays visible for the
        // delay.
        handler.postDelayed(this::route, SPLASH_DELAY);
    }

    private void route() {
        // The user may leave during the delay; starting another screen from a finishing activity
        // is skipped.
        if (isFinishing()) {
            return;
        }
        int versionCode = getVersionCode();
        // A missing key gives -1, which is below both a real version code and the fallback 0. For
        // example, stored 5 and installed 6 shows the guide, while stored 6 goes to LaunchRouter.
        int lastVersionCode = getApplicationContext().getSharedPreferences("show_guide", Context.MODE_PRIVATE)
                .getInt("lastVersionCode", -1);
        if (lastVersionCode < versionCode) {
            Intent intent = new Intent(this, GuideActivity.class);
            // Nothing in this class writes lastVersionCode, so the guide keeps showing until some
            // other code stores it.
            intent.putExtra("versioncode", versionCode);
            intent.putExtra("notification", notifyBundle);
            startActivity(intent);
            // Closing the splash keeps Back on the guide from returning here.
            finish();
        } else {
            // Unlike the guide branch, this branch does not call finish itself.
            LaunchRouter.launch(this, notifyBundle);
        }
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is looked up, so this branch returns 0, which still sends
            // a first launch (stored -1) to the guide.
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        // A null token clears every pending callback and message on this handler, including the
        // delayed route.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
