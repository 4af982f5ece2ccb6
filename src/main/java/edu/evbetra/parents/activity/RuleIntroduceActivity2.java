/*
 * Shows the rules introduction as an HTML page bundled in the app's assets and loaded into a
 * WebView when the content view is set up. The header is set up the same way as in
 * RuleIntroduceActivity: standard back and confirm views hidden, rules title set, and a visible
 * image button that finishes the activity.
 */
package edu.evbetra.parents.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;

public class RuleIntroduceActivity2 extends BaseActivity2 {

    @Override
    protected int getContentLayout() {
        return R.layout.activity_rule_introduce2;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {
        WebView webview = (WebView) findViewById(R.id.webview);
        String file = "file:///android_asset/formula/ruleIntroduce.html";
        webview.loadUrl(file);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.parent_title_content);
        title.setText(R.string.rules_Introduction);
        ImageView backIv = (ImageView) findViewById(R.id.parent_title_back_img);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
