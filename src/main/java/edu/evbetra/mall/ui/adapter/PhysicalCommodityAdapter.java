/*
 * A ProductAdapter for physical goods that differs from its parent only in using the
 * physical-commodity item layout.
 */
package edu.evbetra.mall.ui.adapter;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.output.Product;

import java.util.Collection;

/**
 * 实物产品
 */

public class PhysicalCommodityAdapter extends ProductAdapter {

    public PhysicalCommodityAdapter(Collection<Product> products, ValueConsumer<Product> clickListener) {
        super(products, clickListener);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_physical_commodity;
    }
}
