package edu.evbetra.parents.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentsH5Activity extends BaseActivity2 {

    private WebView webView;

    /**
     * Set from the intent extra in initData and read once by setContentView; it is null when the
     * extra is missing.
     */
    private String url;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_h5;
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base activity's own teardown; webView must already
        // have been assigned in setContentView.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void setContentView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new H5WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default
        // for mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Needed so a page can ask for a full-screen custom view; without it those requests get no
        // handling here.
        webView.setWebChromeClient(new FullscreenChromeClient());
        webView.loadUrl(url);

    }

    @Override
    protected void setHeader() {

    }

    /**
     * Keeps at most one custom view, stored in customView, which is non-null only while that view
     * sits on top of the decor view.
     */
    public class FullscreenChromeClient extends WebChromeClient {

        private WebChromeClient.CustomViewCallback customViewCallback;
        private View customView;

        @Override
        public void onHideCustomView() {
            if(customView != null) {
                // Passing 0 as the value with FLAG_FULLSCREEN as the mask clears only the
                // full-screen flag and leaves other window flags alone.
                ParentsH5Activity.this.getWindow().setFlags(0,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((FrameLayout)ParentsH5Activity.this.getWindow().getDecorView()).removeView(this.customView);
                // Clearing the field lets the next onShowCustomView be accepted.
                this.customView = null;
                if(this.customViewCallback != null) {
                    this.customViewCallback.onCustomViewHidden();
                }
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback1) {
            super.onShowCustomView(view, customViewCallback1);
            // A second request while a custom view is showing is refused straight away by
            // reporting it hidden, so only the first view is kept.
            if(this.customView != null) {
                customViewCallback1.onCustomViewHidden();
            } else {
                ParentsH5Activity.this.getWindow().getDecorView();
                ((FrameLayout)ParentsH5Activity.this.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(-1, -1));
                this.customView = view;
                this.customViewCallback = customViewCallback1;
                ParentsH5Activity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public class H5WebViewClient extends WebViewClient {
        public H5WebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The sentinel address is never loaded. It opens the membership screen, or the
            // add-child prompt when the parent's children list is null or empty.
            if ("http://subscription/".equals(url)) {
                List<ParentsLoginResponse.Children> list = MainConstants.getParentInfo().getChildren();
                if (list == null || list.size() == 0) {
                    showNoChildDialog();
                } else {
                    Intent intent = new Intent(ParentsH5Activity.this, ParentMemberActivity.class);
                    startActivity(intent);
                }
            } else if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ParentsH5Activity.this, R.string.wx_app_version_low);
                }
            } else {
                PayTask task = new PayTask(ParentsH5Activity.this);
                // The Alipay interceptor is offered every other URL first. When it returns true it
                // owns the navigation and reports back through the callback.
                boolean isIntercept = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // 支付结果返回
                        final String returnUrl = result.getReturnUrl();
                        if (!TextUtils.isEmpty(returnUrl)) {
                            // WebView calls must run on the UI thread, so the return URL is posted
                            // there. An empty or null return URL leaves the page unchanged.
                            ParentsH5Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(returnUrl);
                                }
                            });
                        }
                    }
                });

                // 未被支付拦截时直接加载
                if (!isIntercept) {
                    // Only URLs with this host prefix get a fixed Referer header. Every other URL
                    // the interceptor declines loads with no extra headers.
                    if (url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://school-portal.example");
                        webView.loadUrl(url, extraHeaders);
                    } else {
                        webView.loadUrl(url);
                    }
                }
            }

            // Returning true stops the WebView from navigating by itself. Every load happens
            // through the explicit loadUrl calls above, or not at all.
            return true;
        }

    }

    /**
     * Confirming opens AddChildActivity and closes the dialog; cancelling only closes it.
     */
    private void showNoChildDialog() {
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
        builder.setMessage(R.string.parents_have_no_child);

        builder.setNegativeButton(R.string.parents_attach_child_cancel,
                (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.parents_attach_child_confirm, (dialog, which) -> {
            Intent intent = new Intent(ParentsH5Activity.this, AddChildActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        builder.create().show();
    }
}
