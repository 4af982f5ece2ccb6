package edu.evbetra.statistics.classstats;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment that inflates its layout on every view creation and calls loadData from
 * onStart, either once or on every start depending on shouldReloadData.
 */
public abstract class BaseLazyFragment extends com.trello.rxlifecycle.components.support.RxFragment {

    protected View rootView;
    protected boolean loaded;

    @LayoutRes
    public abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData(Bundle arguments);

    public abstract void setupViews();

    public void saveState(Bundle outState) {
    }
    public void restoreState(Bundle inState) {
    }

    protected abstract void loadData();

    /**
     * The default true makes loadData run on every onStart; return false to load only on the first
     * start of this instance.
     */
    protected boolean shouldReloadData() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment gets a saved bundle, so restoreState is skipped on first
        // creation.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps loaded across configuration changes, and
        // onCreate, and so initData, is not run again for it.
        setRetainInstance(true);
        initData(getArguments());
        prepareState(savedInstanceState);
    }
    protected void prepareState(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the root view is inflated anew after each onDestroyView, which clears it
        if (null == rootView) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        // Both calls run on every view creation, so subclasses must
        // tolerate being set up more than once.
        initViews();
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // load on the first start, and on later starts when reloading is wanted
        if (!loaded || shouldReloadData()) {
            loadData();
            loaded = true;
        }
    }


}
