/*
 * Template fragment that splits setup in two: onCreate runs argument-driven data hooks once per
 * retained instance, and onCreateView inflates the subclass layout and runs the view hooks, with
 * mRootView linking them.
 */
package edu.evbetra.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "====_BaseFragment";

    protected View mRootView;

    protected abstract void setHeader();

    protected void initCustomData(Bundle savedInstanceState) {

    }

    @Deprecated
    protected void initData(){

    }

    /**
     * The default forwards to the deprecated no-argument form, so subclasses overriding either one
     * get called.
     */
    protected void initData(Bundle bundles){
        initData();
    }

    protected abstract void setContentView();

    @LayoutRes
    protected abstract int getContentLayout();

    protected void injectViews() {

    }

    /**
     * Works only between onCreateView and onDestroyView; at other times mRootView is null and this
     * throws NullPointerException.
     */
    protected <T extends View> T findViewById(@IdRes int viewId) {
        return mRootView.findViewById(viewId);
    }

    protected Window getWindow() {
        // getActivity() is null while detached, so this and getApplicationContext need an attached
        // fragment.
        return getActivity().getWindow();
    }

    public String getName() {
        // getCanonicalName returns null for anonymous and local classes.
        return this.getClass().getCanonicalName();
    }

    protected boolean isVisibleToolbar() {
        return false;
    }

    protected Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    protected abstract void refreshData();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so its fields outlive the
        // activity being recreated; mRootView is cleared in onDestroyView.
        setRetainInstance(true);
        // getArguments() is null when none were set, and initData receives that null.
        initData(this.getArguments());
        initCustomData(savedInstanceState);
    }

    protected void saveSate(Bundle outState) {

    }

    protected void restoreState(Bundle savedState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Subclass state goes into the same bundle, after the framework's own entries.
        saveSate(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates and binds once per view lifecycle. mRootView is cleared in onDestroyView, so a
        // recreated activity gets a freshly inflated view.
        if (mRootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            mRootView = inflater.inflate(getContentLayout(),container,false);
            injectViews();
            setHeader();
            setContentView();
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }
}
