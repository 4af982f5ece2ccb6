/*
 * Base adapter for Product lists whose concrete kind is picked from a ProductType by the static
 * get factory. Each row hands its Product to ViewHolder.bind and gets a click handler that passes
 * the product to the click listener. update passes the list to the base adapter and then to the
 * optional update listener. UpdateListener lets a caller write only complete(list) in place of
 * accept.
 */
package edu.evbetra.mall.ui.adapter;

import android.view.View;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.api.input.ProductType;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;
import java.util.List;

public abstract class ProductAdapter extends BaseRecyclerAdapter<Product, ProductAdapter.ViewHolder> {
    /**
     * Each row's lambda reads this at tap time, so a listener set after binding takes effect at
     * once. It may be null, and taps are then ignored.
     */
    private ValueConsumer<Product> mClickListener;
    /**
     * Written only by setMProductType; get stores in it the type the adapter was built for.
     */
    private ProductType mProductType;
    /**
     * Receives each list passed to update. Null means no call is made.
     */
    private ValueConsumer<List<Product>> mUpdateListener;

    public ProductAdapter(Collection<Product> collection, ValueConsumer<Product> clickListener) {
        super(collection);
        mClickListener = clickListener;
    }

    /**
     * Each supported type builds its adapter (courses ExcellentCourseAdapter, goods
     * PhysicalCommodityAdapter) with no data and no click listener, and records the type so it can
     * be read back. Data and listener are added later through update
     * and the setters. Any other type throws.
     */
    public static ProductAdapter get(ProductType type) {
        ProductAdapter adapter;
        switch (type) {
            case EXCELLENT_COURSE:
                adapter = new ExcellentCourseAdapter(null, null).setMProductType(type);
                break;
            case PHYSICAL_COMMODITY:
                adapter = new PhysicalCommodityAdapter(null, null).setMProductType(type);
                break;
            default:
                // A null type never gets here: switching on a null enum throws
                // NullPointerException at the switch itself.
                throw new RuntimeException("not implenment");
        }
        return adapter;
    }

    public ValueConsumer<Product> getMClickListener() {
        return mClickListener;
    }

    public ProductType getMProductType() {
        return mProductType;
    }

    public ValueConsumer<List<Product>> getMUpdateListener() {
        return mUpdateListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.getContext().getApplicationContext();
        // mDatas is the base class's list, indexed by adapter position. Filling the row's views is
        // left to ViewHolder.bind.
        final Product product = mDatas.get(position);
        holder.bind(product);
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.accept(product);
            }
        });
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    /**
     * Setters return this so they can be chained after the factory, e.g.
     * get(type).setMClickListener(listener).
     */
    public ProductAdapter setMClickListener(ValueConsumer<Product> mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }

    public ProductAdapter setMProductType(ProductType mProductType) {
        this.mProductType = mProductType;
        return this;
    }

    public ProductAdapter setMUpdateListener(ValueConsumer<List<Product>> mUpdateListener) {
        this.mUpdateListener = mUpdateListener;
        return this;
    }

    @Override
    public void update(List<Product> products) {
        // The listener is called after super.update returns and gets the same list object that was
        // passed in here.
        super.update(products);
        if (mUpdateListener != null) {
            mUpdateListener.accept(products);
        }
    }

    /**
     * An update listener that takes the new list as complete(list).
     */
    public interface UpdateListener extends ValueConsumer<List<Product>> {
        /**
         * Takes List<?>, so implementors need not name Product. The default accept passes the list
         * through unchanged.
         */
        void complete(List<?> data);

        @Override
        default void accept(List<Product> value) {
            complete(value);
        }
    }

    /**
     * Adds no members of its own; bind, used in onBindViewHolder, comes from
     * BaseProductViewHolder.
     */
    public static class ViewHolder extends BaseProductViewHolder {


        public ViewHolder(View rootView) {
            super(rootView);
        }


    }
}
