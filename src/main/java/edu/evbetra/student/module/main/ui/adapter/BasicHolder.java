/*
 * Holder for reusable views outside RecyclerView: construction builds the root view and tags it
 * with this holder, and bindView shows data.
 */
package edu.evbetra.student.module.main.ui.adapter;

import android.view.View;

/**
 * 可以复用的holder view
 */
public abstract class BasicHolder<T> {

    protected View holderRootView;

    public BasicHolder (){

        // createView runs before subclass field initializers have run.
        holderRootView = createView();
        holderRootView.setTag(this);
    }

    public View getHolderRootView() {
        return holderRootView;
    }
    public abstract View createView();
    public abstract void bindView(T t);

}
