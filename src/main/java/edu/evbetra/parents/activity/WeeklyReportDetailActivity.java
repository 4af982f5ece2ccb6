/*
 * Shows a weekly report page in a WebView with the parent's session passed as a cookie, and lets
 * the user share the report link. initData reads the session id and the url extra, and
 * setContentView uses both, so both must be set before it runs. setContentView clears the cookie
 * store, sets sessionid for the URL's host, and only then loads the page. The share button asks
 * for storage write permission before opening the share panel, and shareListener reports each
 * share outcome as a toast.
 */
package edu.evbetra.parents.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import edu.evbetra.R;
import edu.evbetra.library.utils.ShareUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;

import rx.functions.Action1;

public class WeeklyReportDetailActivity extends BaseActivity2 {
    private WebView webView;
    private String url;
    private String sessionId;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_weekly_report_detail;
    }

    @Override
    protected void initData() {
        sessionId = MainConstants.getParentInfo().getSessionid();
        // The url is used as the page address, as the source of the cookie domain, and as the
        // shared link.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void onDestroy() {
        // webView is assigned in setContentView, so this teardown depends on that method having
        // run.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void setContentView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with certificate problems is not
                // shown.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, mixed content is blocked by default; compatibility mode lets an
            // HTTPS page load some HTTP resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Cookies must be in place before loadUrl, or the first request goes out without the
        // session.
        syncCookies(WeeklyReportDetailActivity.this, url);
        webView.loadUrl(url);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives as a single Boolean covering the requested permission.
                new RxPermissions(WeeklyReportDetailActivity.this).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                handleSharePermission(aBoolean);
                            }
                        });
            }
        });

        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void handleSharePermission(Boolean granted) {
        // A denied permission shows the share-failure toast and opens no panel.
        if (!granted) {
            ToastUtils.showToast(WeeklyReportDetailActivity.this, R.string.share_fault);
        } else {
            // The report URL itself is shared, with the launcher icon passed for both drawable
            // arguments.
            ShareUtils.ShareContent content = new ShareUtils.ShareContent(url, R.drawable.ic_launcher,
                    getString(R.string.week_report_share_title), getString(R.string.week_report_share_desc), R.drawable.ic_launcher);
            ShareUtils.openSharePanel(WeeklyReportDetailActivity.this, content,shareListener);
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WeeklyReportDetailActivity.this, getString(R.string.share_sec), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // An error whose message contains 2008 gets its own toast; every other error shows the
            // generic share failure.
            if (t.getMessage().contains("2008")) {
                Toast.makeText(WeeklyReportDetailActivity.this, getString(R.string.share_fault_no), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(WeeklyReportDetailActivity.this, getString(R.string.share_fault), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WeeklyReportDetailActivity.this, getString(R.string.share_cancel), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    private String extractHost(String url) {
        String host = url.replace("http://", "").replace("https://", "");
        if (host.contains("/")) {
            host = host.substring(0, host.indexOf('/'));
        }
        return host;
    }

    private void syncCookies(Context context, String url) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Both session and persistent cookies are removed from the WebView store, so the
            // sessionid cookie set below is the only one left.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String domain = extractHost(url);
            // The cookie is set on the bare host taken from the report URL.
            cookieManager.setCookie(domain, String.format("sessionid=%s", sessionId));
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
