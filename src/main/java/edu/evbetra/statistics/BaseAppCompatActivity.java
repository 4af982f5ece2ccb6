/*
 * Abstract base for AppCompat activities that works like the plain base activity with three
 * additions: it hides the support action bar after the layout is set, it forces fontScale to 1 on
 * configuration changes, and it offers a short-toast helper. onCreate fixes the font scale, sets
 * the subclass layout, hides the action bar, tints the status bar, and then runs initParams,
 * initViews, initListeners and initData in that order. The single loading dialog is created on the
 * first showLoading call, reused by later calls, and discarded in onPause.
 */
package edu.evbetra.statistics;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import edu.evbetra.library.utils.StatusBarUtils;
import edu.evbetra.statistics.view.LoadingDialog;

/**
 * Activity基类
 *
 */
public abstract class BaseAppCompatActivity extends RxAppCompatActivity {

    /**
     * Created on demand by showLoading and nulled in onPause; dismissLoading leaves the instance
     * in place.
     */
    private volatile LoadingDialog loadingDialog;

    /**
     * 设置字体尺寸
     */
    private void setFontScale(Resources resources, float scale){
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = scale;
        // Applies the scale to the activity's resources so text sizes stop following the user's
        // system font setting.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 当前Activity渲染的视图View
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Tints the status bar through StatusBarUtils with the given colour, despite the method's
     * name.
     */
    protected void showToast(int color) {
        StatusBarUtils.setStatusBarColor(this, color, 0);
    }

    /**
     * 初始化参数
     */
    protected abstract void initParams();

    /**
     * 初始化View
     */
    protected abstract void initViews();

    /**
     * 初始化监听器
     */
    protected abstract void initListeners();

    /**
     * 初始化数据
     */
    protected void initData(Bundle savedInstanceState) {

    }
    /**
     * 隐藏ActionBar
     */
    private void hideActionBar() {
        // The action bar can be absent, for example under a no-action-bar theme, so it is checked
        // before being hidden.
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
    }

    public synchronized void showLoading(int msg) {
        this.showLoading(msg, false);
    }

    /**
     * Reuses the existing dialog and only updates its outside-touch flag and text. Back-key cancel
     * stays enabled because setCancelable(true) is applied once, when the dialog is created.
     */
    public synchronized void showLoading(int msgResId, boolean cancel) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.loadingdialogstyle,
                    R.drawable.loading_dialjog_anim);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setCanceledOnTouchOutside(cancel);
        loadingDialog.setLoadingText(msgResId);
        // Skips the show when the dialog is already visible or the activity is finishing;
        // BadTokenException from a window that is no longer valid is swallowed.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            try {
                loadingDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // 窗口已失效，忽略
            }
        }
    }

    // 关闭等待视图
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * 设置状态栏高度
     */
    protected void setStatusBarHeight(int statusBarHeight) {
        // Requires status_bar_view in the subclass layout; a null lookup would fail at
        // getLayoutParams.
        View statusBarView = findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the incoming fontScale before the superclass handles it, so a font-size change
        // while the activity runs keeps text at scale 1.
        newConfig.fontScale = 1;
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed before setContentView so the first inflation already uses scale 1.0.
        setFontScale(getResources(), 1.0f);

        setContentView(getLayoutId());
        // 隐藏ActionBar
        hideActionBar();

        showToast(getResources().getColor(R.color.yjyx_green_title));

        // Fixed hook order: parameters, then views, then listeners, then data with the saved
        // state.
        initParams();
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the dialog on pause means the next showLoading attaches a new one to the
        // current window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    public void showShortToast(int msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
