/*
 * Binds each IdAndName row's name into the tv TextView of item_time_filter for the wheel lists in
 * TimeFilterView. Blank padding rows show empty text. It is built with a null collection and gets
 * its items later through setItems.
 */
package edu.evbetra.parents.view.timefilter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.parents.model.IdAndName;

import java.util.Collection;

public class TimeItemAdapter extends BaseRecyclerAdapter2 {
    public TimeItemAdapter(Collection list) {
        super(list);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return this.createHolder(view);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // Rows come from the base class items list and are cast to IdAndName; only the name is
        // shown, and the id is ignored.
        final IdAndName item = (IdAndName) items.get(position);
        holder.nameView.setText(item.name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_time_filter;
    }

    protected ItemViewHolder createHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv);
        }
    }
}
