/*
 * Holds rows in its own list, inflates getLayoutId() for every row and creates holders through
 * createViewHolder, which by default calls newViewHolder. The framework's bind call is cast to VH
 * and forwarded to the typed onBindViewHolder, so a subclass overrides one of the two binding
 * methods.
 */
package edu.evbetra.library.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView 列表适配器的基类：持有数据列表，按 getLayoutId() 加载每一行，
 * 行的 ViewHolder 由子类的 createViewHolder(View) 或 newViewHolder(View) 创建。
 * <p>
 * 子类可以实现 onBindViewHolder(RecyclerView.ViewHolder, int)，也可以实现按行类型的
 * onBindViewHolder(VH, int)，所以 VH 不限定上界（它总是某种 RecyclerView.ViewHolder）。
 *
 * @param <T>  数据类型
 * @param <VH> 行的 ViewHolder 类型
 */
public abstract class BaseRecyclerAdapter2<T, VH> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null; replaced as a whole by setItems.
     */
    protected List<T> items;

    /**
     * Copies the given items, so later changes to the caller's collection do not reach the
     * adapter; null gives an empty list.
     */
    public BaseRecyclerAdapter2(Collection<T> items) {
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 为一行创建 ViewHolder，默认交给 newViewHolder。
     */
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        // A newViewHolder result that is not a RecyclerView.ViewHolder fails here with
        // ClassCastException.
        return (RecyclerView.ViewHolder) newViewHolder(view);
    }

    /**
     * 没有覆盖 createViewHolder 的子类必须覆盖此方法。
     */
    protected VH newViewHolder(View view) {
        // A subclass that overrides neither method fails when the first row is created.
        throw new UnsupportedOperationException(getClass().getName() + " must override createViewHolder or newViewHolder");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked under erasure: a holder of the wrong type surfaces only where the subclass
        // uses it.
        onBindViewHolder((VH) holder, position);
    }

    /**
     * 绑定一行。覆盖了 onBindViewHolder(RecyclerView.ViewHolder, int) 的子类不需要实现它。
     */
    public void onBindViewHolder(VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list; changes made through it need a notify call from the caller.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 用新数据替换全部行并刷新。
     */
    public void setItems(Collection<T> items) {
        // A new list is built first, so a null argument clears all rows before the full refresh.
        List<T> newItems = new ArrayList<>();
        if (items != null) {
            newItems.addAll(items);
        }
        this.items = newItems;
        notifyDataSetChanged();
    }
}
