/*
 * Hosts two list fragments behind a pair of tabs: it starts on the left tab with
 * ChildNoticeListFragment and switches to ParentMessageListFragment on the right. hideActionBar
 * finds and wires the tab views, initFragments builds one instance of each fragment, and each tab
 * click puts the stored instance in the container. A tab's activated state records which one is
 * shown, so tapping the current tab does nothing.
 */
package edu.evbetra.parents.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.parents.fragment.ChildNoticeListFragment;
import edu.evbetra.parents.fragment.ParentMessageListFragment;

/**
 * 通知和消息
 *
 * @see {@link ParentMessageListFragment}
 * @see {@link ChildNoticeListFragment}
 */
public class NoticeAndNewsActivity extends SupportBaseActivity {
    private TextView leftTab;
    private TextView rightTab;

    private ParentMessageListFragment noticeFragment;
    private ChildNoticeListFragment newsFragment;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_notice_and_news;
    }

    @Override
    protected void initData() {
        hideActionBar();

        // hideActionBar must run first because it assigns leftTab and rightTab, which switchTab
        // uses.
        initFragments();
        showFragment(newsFragment);
        switchTab(leftTab, rightTab);
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment is in the container, and the stored instances are reused
        // on each switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void switchTab(View activatedView, View deactivatedView) {
        // The active tab is raised to elevation 100 so it draws above the other, and the activated
        // flag is what the click handlers test.
        ViewCompat.setElevation(activatedView, 100);
        ViewCompat.setElevation(deactivatedView, 0);
        ViewCompat.setActivated(activatedView, true);
        ViewCompat.setActivated(deactivatedView, false);
    }

    @Override
    protected void setContentView2() {

    }

    @Override
    protected void setHeader() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void hideActionBar() {
        leftTab = (TextView) findViewById(R.id.tv_left);
        rightTab = (TextView) findViewById(R.id.tv_right);

        // Each tab is shifted toward the other by dimen_dp_1 pixels: the left one right and the
        // right one left.
        final int camera_cover_pivot_x_offset = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_1);
        leftTab.setTranslationX(1f * camera_cover_pivot_x_offset);
        rightTab.setTranslationX(-1f * camera_cover_pivot_x_offset);
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leftTab.isActivated()) {
                    switchTab(leftTab, rightTab);
                    showFragment(newsFragment);
                }
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rightTab.isActivated()) {
                    switchTab(rightTab, leftTab);
                    showFragment(noticeFragment);
                }
            }
        });
    }

    private void initFragments() {
        noticeFragment = new ParentMessageListFragment();
        newsFragment = new ChildNoticeListFragment();
    }
}
