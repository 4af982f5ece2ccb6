/*
 * Template activity whose onCreate pins font scale to 1.0, inflates the subclass layout, then
 * calls subclass hooks in a fixed order: bind views, hide the action bar, load data, custom data
 * with the saved state, header, content.
 */
package edu.evbetra.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Setting fontScale before super means a system font-size change does not resize text in a
     * running activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        newConfig.fontScale = 1.0f;
        super.onConfigurationChanged(newConfig);
    }

    private void configFontScale(Resources res, float scale) {
        Configuration config = res.getConfiguration();
        config.fontScale = scale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    protected AppCompatActivity getActivity() {
        return this;
    }

    @LayoutRes
    protected abstract int getContentLayout();

    protected abstract void injectViews();

    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    protected abstract void initData();

    protected void initCustomData(Bundle savedInstanceState) {
    }

    protected abstract void setHeader();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configFontScale(getResources(), 1.0f);
        // Inflating first lets injectViews find views; the closing setContentView() is the
        // subclass hook, not this framework overload.
        setContentView(getContentLayout());
        injectViews();
        initActionBar();
        initData();
        initCustomData(savedInstanceState);
        setHeader();
        setContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected final void showFragment(Fragment fragment, int viewId) {
        // commit throws IllegalStateException if called after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(viewId,fragment).commit();
    }
}
