/*
 * Shows a rules screen whose content comes only from the activity_rule_introduce layout, with no
 * data loading or view setup of its own. setHeader hides the standard back and confirm views of
 * the shared title bar, sets the rules title, and shows an image button that closes the screen.
 */
package edu.evbetra.parents.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;

public class RuleIntroduceActivity extends BaseActivity2 {

    @Override
    protected int getContentLayout() {
        return R.layout.activity_rule_introduce;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {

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
