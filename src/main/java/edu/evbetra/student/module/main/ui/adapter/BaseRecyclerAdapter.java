/*
 * Generic RecyclerView adapter base that keeps its own item list, inflates each row from the
 * layout named by a BindLayout annotation, and hands the view to the subclass to build its holder.
 * The constructor reads the concrete item and holder classes from the subclass's generic
 * superclass. When the item class implements DiffUtil's DiffSupport partner interface, replacing
 * the list uses DiffUtil; otherwise every row is refreshed. Single-item edits ignore positions
 * that are out of range.
 */
package edu.evbetra.student.module.main.ui.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.evbetra.base.BindLayout;
import edu.evbetra.base.Objects;
import edu.evbetra.student.module.main.entity.DiffSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    private final static String TAG = "====_BaseRA";

    private Class tClass;//数据类型
    private Class vhClass;
    private Constructor<VH> vhConstructor;

    private int itemLayout;//条目布局资源id

    /**
     * Owned by the adapter; getDatas exposes it only as a read-only view.
     */
    protected final List<T> mDatas = new ArrayList<>();

    /**
     * Set only when the items support diffing or a callback is supplied; it decides which path
     * update takes.
     */
    private BaseDiffCallback mDiffCallback;

    public BaseRecyclerAdapter() {
        this(null);
    }

    public BaseRecyclerAdapter(Collection<T> initDatas) {

        if (initDatas != null) {
            mDatas.addAll(initDatas);
        }

        // Example: for class A extends BaseRecyclerAdapter<User, UserHolder>, the first step
        // reaches the parameterized superclass, whose Class arguments are split by whether they
        // extend ViewHolder. An argument that is a type variable is skipped, and the walk
        // continues from the raw type's generic superclass until both classes are found or Object
        // is reached.
        Type type = this.getClass();

        // 沿继承链向上查找带泛型参数的父类，取出数据类型和ViewHolder类型
        while (!Object.class.equals(type)) {
            if (type instanceof Class) {//如果是该类型
                if (((Class) type).isInterface()) {//且是一个接口
                    break;
                }
                type = ((Class) type).getGenericSuperclass();
            } else if (type instanceof ParameterizedType) {

                // 是否带泛型参数
                ParameterizedType pt = (ParameterizedType) type;

                for (Type arg : pt.getActualTypeArguments()) {

                    if (arg instanceof Class) {//按是否为ViewHolder子类区分两个类型参数
                        if (RecyclerView.ViewHolder.class.isAssignableFrom((Class) arg)) {
                            vhClass = (Class) arg;
                        } else {
                            // Any Class argument that is not a ViewHolder becomes the item class;
                            // if there are several, the last one wins.
                            tClass = (Class) arg;
                        }
                    }
                }

                if (vhClass == null || tClass == null) {
                    type = pt.getRawType();//去当前类型的原始类型
                    continue;
                }
                break;
            } else {
                break;
            }
        }

        //用于检查obj是否为null
        Objects.requireNonNull(tClass, "mClass=null");
        Objects.requireNonNull(vhClass, "vhClass=null");

        // 检查数据类是否实现DiffSupport接口
        if (checkForDiffSupport(tClass)) {
            mDiffCallback = new BaseDiffCallback<>();
        }

    }

    /**
     * 该方法检查是否实现了DiffSupport接口
     */
    private boolean checkForDiffSupport(Class clazz) {
        return DiffSupport.class.isAssignableFrom(clazz);
    }

    @LayoutRes
    protected int getItemLayout() {

        // Resolved once and then cached; 0 means not yet found, and it stays 0 if the class has no
        // BindLayout.
        if (itemLayout != 0) {
            return itemLayout;
        }

        BindLayout bindLayout = getClass().getAnnotation(BindLayout.class);

        if (bindLayout != null) {
            itemLayout = bindLayout.value();
        }

        return itemLayout;
    }

    /**
     * The row is inflated without attaching it to the parent, because RecyclerView attaches rows
     * itself; the subclass only wraps the view.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        //这里可以简单的看出来它创建的ViewHolder
        return onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                getItemLayout(), parent, false));
    }

    protected abstract VH onCreateViewHolder(View itemView);

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return Collections.unmodifiableList(mDatas);//获取当前的所有数据信息
    }

    public void setDiffCallback(BaseDiffCallback diffCallback) {
        mDiffCallback = diffCallback;
    }

    public void update(List<T> items) {

        // The old list is the read-only view of mDatas. That view still holds the previous items,
        // because the diff is computed and dispatched before mDatas is cleared and refilled below.
        if (mDiffCallback != null) {
            Log.i(TAG, "update: using diffuitls");
            // A null list is diffed as empty, so every old row is reported as removed.
            mDiffCallback.setNewItems(items != null ? items : Collections.<T>emptyList());
            mDiffCallback.setOldItems(getDatas());
            DiffUtil.calculateDiff(mDiffCallback).dispatchUpdatesTo(this);
        }

        mDatas.clear();

        if (items != null) {
            mDatas.addAll(items);
        }

        // Without a diff callback, every row is rebound.
        if (mDiffCallback == null) {
            notifyDataSetChanged();
        }

    }

    public void update(T item, int pos) {
        // Positions outside 0 to size-1 are ignored without notice.
        if (pos >= 0 && pos < mDatas.size()) {
            mDatas.set(pos, item);
            notifyItemChanged(pos);
        }
    }

    public void delete(int pos) {
        if (pos >= 0 && pos < mDatas.size()) {
            mDatas.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Removes every item that the comparator reports equal to obj (a result of 0). It then
     * refreshes all rows even when nothing matched, and a null obj changes nothing.
     */
    protected void deleteBy(T obj, Comparator<T> comp) {
        if (obj != null) {
            ListIterator<T> iter = mDatas.listIterator();

            while (iter.hasNext()) {
                T t = iter.next();
                if (comp.compare(t, obj) == 0) {
                    iter.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

}
