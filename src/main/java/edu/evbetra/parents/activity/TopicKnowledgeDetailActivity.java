/*
 * Shows one knowledge entry in a WebView, with its title and HTML body taken from the intent.
 * initData stores the two extras, buildHtml wraps the body in a full page, and setContentView
 * loads that page. The app's formula asset folder is used as the base URL, so relative references
 * in the page resolve to bundled files.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.utils.HtmlBuilder;

public class TopicKnowledgeDetailActivity extends BaseActivity2 {

    private String title;
    private String content;

    /**
     * Produces a page with a UTF-8 charset and the shared head assets. The body text sits in a p
     * of class knowledge_content inside a div of class knowledge, and the trailing br divs add
     * blank space under the text.
     */
    public String buildHtml(String html) {
        HtmlBuilder builder = new HtmlBuilder();
        builder.beginHtml().charset("UTF-8").appendHeadAssets().endHead().beginBody().openTag("div");

        builder.openTagWithClass("div", "knowledge").appendStyledElement("p", html, "knowledge_content", null).closeTag("div").appendElement("div", "</br>", null);
        builder.closeTag("div").appendElement("div", "</br>", null).appendElement("div", "</br>", null).appendElement("div", "</br>", null).endHtml();
        return builder.build();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_topic_knowledge_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
    }

    @Override
    protected void setContentView() {
        String data = buildHtml(content);
        WebView webView = (WebView) findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();

        // JavaScript is on and zoom is off; the wide viewport with overview mode fits the page
        // width to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // setMixedContentMode exists only from API 21 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.loadDataWithBaseURL("file:///android_asset/formula/", data, "text/html", "utf-8", null);
    }


    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        TextView contentView = (TextView) findViewById(R.id.parent_title_content);
        contentView.setText(title);
        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(v -> {
            finish();
        });
    }
}
