package edu.evbetra.main.activity;

import android.os.Bundle;

/**
 * A screen whose views are looked up (setContentView2) first, then its title bar is set up
 * (setHeader) before initData, which may already write into the title (HomeWorkNoteResultActivity).
 */
public abstract class SupportBaseActivity extends BaseActivity2 {

    protected abstract void setContentView2();

    @Override
    void initScreen(Bundle savedInstanceState) {
        setContentView2();
        setHeader();
        initData();
    }

    @Override
    protected final void setContentView() {
    }
}
