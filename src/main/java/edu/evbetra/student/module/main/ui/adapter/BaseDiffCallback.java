/*
 * Adapts DiffUtil to items that compare themselves through DiffSupport. The caller sets the old
 * and new lists first; DiffUtil then asks for the list sizes and asks each old item about the
 * paired new item.
 */
package edu.evbetra.student.module.main.ui.adapter;

import android.support.v7.util.DiffUtil;

import edu.evbetra.student.module.main.entity.DiffSupport;

import java.util.List;

public class BaseDiffCallback<T extends DiffSupport<T>> extends DiffUtil.Callback {

    List<T> newItems;
    List<T> oldItems;

    public List<T> getNewItems() {
        return newItems;
    }

    public List<T> getOldItems() {
        return oldItems;
    }

    public void setNewItems(List<T> newItems) {
        this.newItems = newItems;
    }

    public void setOldItems(List<T> oldItems) {
        this.oldItems = oldItems;
    }

    /**
     * Both lists must be set before DiffUtil runs; an unset list fails here with a
     * NullPointerException.
     */
    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The old item receives the call and gets the new item as its argument.
        return oldItems.get(oldItemPosition).areItemsTheSame(newItems.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).areContentsTheSame(newItems.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Returns DiffUtil's default, so changed rows carry no partial payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
