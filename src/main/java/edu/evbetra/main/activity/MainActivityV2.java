/*
 * Builds the app's main screen as a TabActivity with four bottom tabs, each running its own screen
 * through an Intent, and opens on the first tab. onCreate sets the layout, then initTabs adds
 * every tab through addTab, which inflates an icon-and-label indicator and tags the tab with its
 * position as text. When the starting intent carries a "notification" bundle, a notification
 * dialog screen is started on top with that bundle's extras.
 */
package edu.evbetra.main.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.parents.activity.NotificationDialogActivity;
import edu.evbetra.parents.activity.ParentLifeActivity;
import edu.evbetra.parents.activity.ParentUserCenterActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;
import edu.evbetra.parents.activity.TaskHomePageActivity;

/**
 * 主页：底部每个 tab 运行一个页面。
 */
public class MainActivityV2 extends TabActivity {

    private void initTabs() {
        TabHost tabHost = getTabHost();
        // A null drawable removes the dividers between the tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);
        addTab(tabHost, 0, R.drawable.icon_tab_home, R.string.main_tab_home, ParentsHomeActivityV2.class);
        addTab(tabHost, 1, R.drawable.icon_tab_homework, R.string.homework, TaskHomePageActivity.class);
        addTab(tabHost, 2, R.drawable.icon_tab_life, R.string.parent_life, ParentLifeActivity.class);
        addTab(tabHost, 3, R.drawable.icon_tab_me, R.string.main_tab_me, ParentUserCenterActivity.class);
        tabHost.setCurrentTab(0);
    }

    /**
     * Adds a tab whose tag is its position, running the given screen.
     */
    private void addTab(TabHost tabHost, int position, @DrawableRes int icon, @StringRes int label, Class<?> screen) {
        View indicator = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.tab_indicator_statistics, null);
        indicator.findViewById(R.id.tab_icon_imv).setBackgroundResource(icon);
        ((TextView) indicator.findViewById(R.id.tab_text_tv)).setText(getString(label));
        // The tag is the position as text, so position 2 gives tag "2"; lookups by tag must use
        // these strings.
        tabHost.addTab(tabHost.newTabSpec(String.valueOf(position))
                .setIndicator(indicator)
                .setContent(new Intent(this, screen)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initTabs, because getTabHost uses the TabHost of the layout set
        // here.
        setContentView(R.layout.activity_main_v2);
        initTabs();
        // 从推送通知启动时，登录后弹出通知对话框
        Bundle notification = getIntent().getBundleExtra("notification");
        // The tabs are already built at this point, so the dialog opens over the home tab.
        if (notification != null) {
            startActivity(new Intent(this, NotificationDialogActivity.class).putExtras(notification));
        }
    }
}
