/*
 * A ProductAdapter that only swaps in the excellent-course item layout; data handling and clicks
 * come from the parent.
 */
package edu.evbetra.mall.ui.adapter;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.output.Product;

import java.util.Collection;

/**
 * 精品课件
 */

class ExcellentCourseAdapter extends ProductAdapter {


    public ExcellentCourseAdapter(Collection<Product> data, ValueConsumer<Product> clickListener) {
        super(data, clickListener);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_excellent_course;
    }
}
