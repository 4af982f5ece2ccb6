package edu.evbetra.main.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens: the layout is set, then initData, initCustomData, setHeader and
 * setContentView run in that order.
 */
public abstract class BaseActivity2 extends RxAppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Logout broadcasts "EXITAPP": every open screen closes (a tab's screen closes its tab host).
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @LayoutRes
    protected abstract int getContentLayout();

    protected abstract void initData();

    protected void initCustomData(Bundle savedInstanceState) {
    }

    protected abstract void setHeader();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(exitReceiver, new IntentFilter("EXITAPP"));
        setContentView(getContentLayout());
        initScreen(savedInstanceState);
    }

    void initScreen(Bundle savedInstanceState) {
        initData();
        initCustomData(savedInstanceState);
        setHeader();
        setContentView();
    }

    protected void showProgressDialog(@StringRes int message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(message));
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void toast(@StringRes int message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
