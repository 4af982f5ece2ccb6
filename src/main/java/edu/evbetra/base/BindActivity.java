/*
 * BaseActivity taking its layout from @BindLayout and binding views with ButterKnife; other hooks
 * are empty.
 */
package edu.evbetra.base;

import butterknife.ButterKnife;

public class BindActivity extends BaseActivity {
    @Override
    protected int getContentLayout() {
        // Not @Inherited: each concrete class needs its own annotation, else 0.
        BindLayout layout = this.getClass().getAnnotation(BindLayout.class);
        return layout!=null ? layout.value():0;
    }

    @Override
    protected void injectViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void setContentView() {

    }
}
