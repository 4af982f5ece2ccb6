package edu.evbetra.parents.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;

/**
 * 常见问题Activity
 *
 */
public class ParentsQuestionActivity extends BaseActivity2 {

    private WebView webView;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parents_question;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only on the first page does it close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void setContentView() {
        webView = (WebView) findViewById(R.id.webview);

        webView.setWebViewClient(new QuestionWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21; compatibility mode lets the https page load
        // some http content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String url = "https://www.portal.example/retail/question-list";
        webView.loadUrl(url);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.question_title);

        ImageView imgBack = (ImageView) findViewById(R.id.parent_title_back_img);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the image follows the same history rule as the
                // back key.
                onBackPressed();
            }
        });
    }

    public class QuestionWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("action://question-detail")) {
                String questionDetailUrl = url.replace("action://question-detail", "https://www.portal.example/retail/question-detail");
                view.loadUrl(questionDetailUrl);
                return true;
            }
            return false;
        }
    }
}
