/*
 * Shows a reward screen whose title bar text comes from the title extra read in initData; the back
 * image closes it.
 */
package edu.evbetra.parents.activity;

import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;

public class ParentsRewardActivity extends BaseActivity2 {

    private String title;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parents_reward;
    }

    @Override
    protected void initData() {
        // A missing extra gives null, which leaves the title text empty.
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void setContentView() {

    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentsRewardActivity.this.finish();
            }
        });

        // INVISIBLE hides the confirm button but keeps its space, so the title stays in place.
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.parent_title_content)).setText(title);
    }
}
