package edu.evbetra.main.activity;

import android.os.Bundle;

/**
 * A screen whose views are looked up (setContentView2) before initData, then setHeader runs.
 */
public abstract class SupportBaseActivity extends BaseActivity2 {

    protected abstract void setContentView2();

    @Override
    void initScreen(Bundle savedInstanceState) {
        setContentView2();
        initData();
        setHeader();
    }

    @Override
    protected final void setContentView() {
    }
}
