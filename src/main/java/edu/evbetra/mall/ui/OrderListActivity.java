/*
 * Shows the user's orders as a paged, refreshable list, with tabs that switch between two product
 * types. setContentView builds a query object chosen by role and wraps it in an InputAdatper,
 * whose product type the tab listener changes before asking for a reload. A DefaultRefreshIterator
 * built on the wrapped query supplies the pages, using a searchOrder call on the shared data
 * source. A RefreshHelper links that iterator to the list and its OrderListAdapter.
 */
package edu.evbetra.mall.ui;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.base.OnTabSelectedListenerAdapter;
import edu.evbetra.base.Role;
import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.input.ProductType;
import edu.evbetra.mall.api.input.SearchOrdersInput;
import edu.evbetra.mall.api.input.SearchOrdersInput2;
import edu.evbetra.mall.api.output.SearchOrderListInfo;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.entity.InputAdatper;
import edu.evbetra.mall.ui.adapter.OrderListAdapter;
import edu.evbetra.recyclerview.DefaultRefreshIterator;
import edu.evbetra.recyclerview.RefreshHelper;
import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.entity.PageSupport;

public class OrderListActivity extends MallActivity {
  private static final String TAG = "====_OrderListActivity";

  @BindView(R.id.rv_orders)
  RecyclerView mRvOrders;
  @BindView(R.id.tabs)
  TabLayout    mTabs;
  @BindView(R.id.tv_submit)
  TextView     mTvSubmit;

  /**
   * Assigned at the end of setContentView; the tab listener calls it to reload after changing the
   * product type.
   */
  private RefreshHelper<SearchOrderListInfo> refreshHelper;
  private OrderListAdapter                   adapter;

  //根据选项卡，修改提交按钮的展示状态
  private void checkShowSubmit(final int position) {
    final MallContext context = MallContext.get();

    // Only a student on tab 0 sees the button: a parent on tab 0, or anyone on tab 1, gets GONE,
    // which also frees its space.
    if (position == 0 && context.getRole() == Role.STUDENT) {
      mTvSubmit.setVisibility(View.VISIBLE);
    } else {
      mTvSubmit.setVisibility(View.GONE);
    }

  }

  @Override
  protected int getContentLayout() {
    return R.layout.activity_order_list;
  }

  @Override
  protected void setContentView() {
    mStudentTitleContent.setText(R.string.my_order_list);
    final MallContext context = MallContext.get();
    // Parents query with SearchOrdersInput2 and every other role with SearchOrdersInput; both are
    // used as PageSupport here and as BaseInput below.
    final PageSupport baseInput =
        context.getRole() == Role.PARENT ? new SearchOrdersInput2() : new SearchOrdersInput();

    // This local adapter is the query wrapper and hides the field of the same name, so the list
    // adapter further down is always reached as this.adapter.
    final InputAdatper adapter = new InputAdatper(baseInput);

    // Starts with the course type, which the tab 0 branch below also sets.
    adapter.setProduct_type(ProductType.EXCELLENT_COURSE.getValue());

    mTabs.addOnTabSelectedListener(new OnTabSelectedListenerAdapter() {
      @Override
      public void onTabSelected(final TabLayout.Tab tab) {
        // A tab at any position other than 0 or 1 changes no type and triggers no reload, but
        // still updates the submit button.
        if (tab.getPosition() == 0) {
          Log.i(TAG, "onTabSelected: mTabCourse");
          adapter.setProduct_type(ProductType.EXCELLENT_COURSE.getValue());
          // refreshQuiet reloads through the iterator built below, which queries with the input
          // wrapped by this adapter.
          refreshHelper.refreshQuiet();
        }
        if (tab.getPosition() == 1) {
          Log.i(TAG, "onTabSelected: mTabGoods");
          adapter.setProduct_type(ProductType.PHYSICAL_COMMODITY.getValue());
          refreshHelper.refreshQuiet();
        }
        checkShowSubmit(tab.getPosition());
      }
    });
    mRvOrders.setLayoutManager(new LinearLayoutManager(getActivity()));
    // Tapping an order only logs it; the express action opens an ExpressDialogFragment for that
    // order.
    this.adapter = new OrderListAdapter(null, null)
        .setMClickListener(orderItem -> Log.i(TAG, "setMClickListener() called"))
        .setMExpressListener(
            orderItem -> new ExpressDialogFragment().setHolderActivity(this).setOrderItem(orderItem).show());
    mRvOrders.setAdapter(this.adapter);
    mTvSubmit.setOnClickListener(v -> MallUtil.go2course(getActivity()));

    // The iterator and the supplier share this one object, so the same query object that the
    // iterator holds is the one searchOrder receives.
    final PageSupport support = adapter.getBaseInput();
    final DefaultRefreshIterator<SearchOrderListInfo> iterator =
        new DefaultRefreshIterator<>(support);
    iterator.setObservableSupplier(
        () -> MallContext.get().getMDataSource().searchOrder((BaseInput) support));
    refreshHelper = new RefreshHelper<>(mRvOrders, this.adapter, iterator);
    // First load, run once after the adapter and iterator are in place.
    refreshHelper.refresh();
  }
}
