/*
 * Lists physical-commodity products in a two-column grid, and tapping one opens its detail screen.
 * Unlike the course screen there are no tabs, so the request object is local to setContentView and
 * the first load starts straight away.
 */
package edu.evbetra.mall.ui;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.input.ListInput;
import edu.evbetra.mall.api.input.ProductType;
import edu.evbetra.mall.api.output.ListOutput;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.ui.adapter.ProductAdapter;
import edu.evbetra.recyclerview.DefaultRefreshIterator;
import edu.evbetra.recyclerview.RefreshHelper;

public class MoreGoodsActivity extends MallActivity{
  @BindView(R.id.rv_goods)
  RecyclerView mRvGoods;

  @Override
  protected int getContentLayout() {
    return R.layout.activity_more_goods;
  }

  @Override
  protected void setContentView() {
    mStudentTitleContent.setText(R.string.hot_goods);
    mRvGoods.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    ValueConsumer<Product> clickListener = product -> {
      ProductDetailActivity.start(getActivity(), product);
    };
    ProductAdapter adapter = ProductAdapter.get(ProductType.PHYSICAL_COMMODITY);
    adapter.setMClickListener(clickListener);
    {
      RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
          // 20 px above and below each card.
          outRect.set(0, 20, 0, 20);
        }
      };
      mRvGoods.addItemDecoration(decoration);
    }
    mRvGoods.setAdapter(adapter);

    {
      // The request starts with lastId -1 and the physical-commodity type. The supplier captures
      // this same object and reads it on each load.
      ListInput pageInput = new ListInput();
      pageInput.setLastId(-1);
      pageInput.setProducttype(ProductType.PHYSICAL_COMMODITY.getValue());
      DefaultRefreshIterator<ListOutput> iterator = new DefaultRefreshIterator<ListOutput>(pageInput);
      iterator.setObservableSupplier(() -> MallContext.get().getMDataSource().list(pageInput));
      // The helper is not kept in a field, so nothing else refreshes this list later.
      RefreshHelper<ListOutput> refreshHelper = new RefreshHelper<>(mRvGoods, iterator);
      refreshHelper.refresh();
    }
  }

}
