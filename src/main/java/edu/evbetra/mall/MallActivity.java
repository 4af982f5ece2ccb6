/*
 * Abstract base for mall screens. ButterKnife binds the shared title bar in injectViews, and
 * tapping the back image finishes the activity. onCreate attaches the mall-wide lifecycle observer
 * from MallContext and paints the title bar in the mall primary colour. setContentView, setHeader
 * and initData are left empty for subclasses.
 */
package edu.evbetra.mall;

import android.arch.lifecycle.LifecycleObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import edu.evbetra.base.BaseActivity;
import edu.evbetra.mall.context.MallContext;

public abstract class MallActivity extends BaseActivity {
    @BindView(R.id.title_new_title)
    protected RelativeLayout mTitleNewTitle;

    @BindView(R.id.student_title_back_img)
    protected ImageView mStudentTitleBackImg;

    @BindView(R.id.student_title_content)
    protected TextView mStudentTitleContent;

    @OnClick(R.id.student_title_back_img)
    protected void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void setContentView() {
    }

    @Override
    protected void injectViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void setHeader() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is optional; when MallContext holds none, nothing is added to the
        // lifecycle.
        LifecycleObserver lifecycleObserver = MallContext.get().getMLifecycleObserver();
        if (lifecycleObserver != null) {
            getLifecycle().addObserver(lifecycleObserver);
        }

        // Guarded because the field stays null unless the views were bound before this point.
        if (mTitleNewTitle != null) {
            mTitleNewTitle.setBackgroundColor(getResources().getColor(R.color.MallColorPrimary));
        }
    }

    @Override
    protected void initData() {
    }
}
