/*
 * Base holder that binds the subclass's ButterKnife-annotated view fields inside the given item
 * view during construction.
 */
package edu.evbetra.student.module.main.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Base Holder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
        //使用ButterKnife绑定视图
        ButterKnife.bind(this, itemView);
    }
}
