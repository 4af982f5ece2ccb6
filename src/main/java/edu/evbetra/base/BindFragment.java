/*
 * BaseFragment taking its layout from @BindLayout and binding ButterKnife views against mRootView;
 * other hooks are empty.
 */
package edu.evbetra.base;

import butterknife.ButterKnife;

public class BindFragment extends BaseFragment {
    @Override
    protected void setHeader() {

    }

    @Override
    protected void setContentView() {

    }

    @Override
    protected int getContentLayout() {
        BindLayout layout = this.getClass().getAnnotation(BindLayout.class);
        return layout!=null ? layout.value():0;
    }

    @Override
    protected void injectViews() {
        super.injectViews();
        // Called from onCreateView right after inflation, so mRootView is set here.
        ButterKnife.bind(this,this.mRootView);
    }

    @Override
    protected void refreshData() {

    }
}
