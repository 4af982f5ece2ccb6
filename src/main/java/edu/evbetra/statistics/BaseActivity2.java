/*
 * Abstract base for plain activities built on RxActivity. onCreate pins the font scale to 1.0,
 * inflates the subclass layout, tints the status bar, and then calls the subclass hooks in a fixed
 * order: initParams, initViews, initListeners, initData. One loading dialog is built on the first
 * showLoading call and reused by later calls. onPause dismisses it and drops it, so the next
 * showLoading builds a new one for the resumed window.
 */
package edu.evbetra.statistics;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.trello.rxlifecycle.components.RxActivity;

import edu.evbetra.library.utils.StatusBarUtils;
import edu.evbetra.statistics.view.LoadingDialog;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity2 extends RxActivity {


    /**
     * Set by showLoading and reset to null only in onPause. dismissLoading hides the dialog but
     * keeps the instance for reuse.
     */
    private volatile LoadingDialog loadingDialog;

    /**
     * 设置字体尺寸
     */
    private void setFontScale(Resources resources, float scale){
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = scale;
        // Writing the changed configuration back into the resources makes later text inflation use
        // this scale instead of the system font size.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 当前Activity渲染的视图View
     */
    protected abstract int getLayoutId();

    /**
     * Passes the colour to StatusBarUtils, which tints the status bar; onCreate calls it with the
     * green title colour.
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
     * Passes cancel as false, so a touch outside the dialog does not close it.
     */
    public synchronized void showLoading(int msg) {
        this.showLoading(msg, false);
    }

    public synchronized void showLoading(int msgResId, boolean cancel) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.loadingdialogstyle,
                    R.drawable.loading_dialjog_anim);
            // Cancelable is always true, so the back key can close the dialog whatever the cancel
            // flag passed to showLoading.
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setCanceledOnTouchOutside(cancel);
        loadingDialog.setLoadingText(msgResId);
        // The isFinishing check and the BadTokenException catch keep a show on a closing or
        // invalid window from crashing the activity.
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
        // The layout from getLayoutId must contain status_bar_view; otherwise findViewById returns
        // null and the next line throws.
        View statusBarView = findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the inflated views already use scale 1.0.
        setFontScale(getResources(), 1.0f);

        setContentView(getLayoutId());

        showToast(getResources().getColor(R.color.yjyx_green_title));

        // Subclasses can rely on this order, for example that views exist before listeners are
        // attached.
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
        // The field is cleared as well as dismissed, so showLoading after resume creates a dialog
        // tied to the live window.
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

}
