/*
 * Shows the static activity_community_v2 layout. Its only behaviour is the header: the back image
 * closes the page, the title is set to the literal "商品", and the confirm button is hidden.
 */
package edu.evbetra.parents.activity;

import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;

/**
 * 商品Activity
 *
 */
public class CommunityActivity extends BaseActivity2 {
    @Override
    protected int getContentLayout() {
        return R.layout.activity_community_v2;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {

    }

    @Override
    protected void setHeader() {
        // The back image's visibility is left as the layout defines it; only its click handler is
        // set.
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.parent_title_content)).setText("商品");
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
    }
}
