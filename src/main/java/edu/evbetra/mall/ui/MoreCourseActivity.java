/*
 * Lists excellent-course products in a two-column grid, with one tab per product type led by an
 * "all" tab. setContentView creates the shared pageInput, then runs setupCourses, setupTabs and
 * initRefresh in that order. The tab listener changes pageInput's type_id and calls refreshHelper,
 * which initRefresh assigns. The refresh supplier reads that same pageInput on each load, so a tab
 * change filters the next fetch.
 */
package edu.evbetra.mall.ui;

import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import edu.evbetra.base.CommonSubscriber;
import edu.evbetra.base.DefaultIdAndName;
import edu.evbetra.base.OnTabSelectedListenerAdapter;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.input.ListInput;
import edu.evbetra.mall.api.input.ListProductTypeInput;
import edu.evbetra.mall.api.input.ProductType;
import edu.evbetra.mall.api.output.ListOutput;
import edu.evbetra.mall.api.output.ListProductTypeOutput;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.ui.adapter.ProductAdapter;
import edu.evbetra.recyclerview.DefaultRefreshIterator;
import edu.evbetra.recyclerview.RefreshHelper;
import edu.evbetra.student.module.main.entity.IdAndName;

public class MoreCourseActivity extends MallActivity{
  @BindView(R.id.rv_course)
  RecyclerView mRvCourse;
  @BindView(R.id.tabs)
  TabLayout mTabLayout;
  private RefreshHelper<ListOutput> refreshHelper;
  /**
   * Shared request object; its type_id is rewritten whenever a tab is selected.
   */
  private ListInput pageInput;
  private IdAndName allIdAndName;

  private void addTab(IdAndName idAndName) {
    TabLayout.Tab tab = mTabLayout.newTab()
        .setTag(idAndName)
        .setText(idAndName.getName());
    mTabLayout.addTab(tab);
  }

  /**
   * Created once and reused. Its id "0" makes the tab listener clear the type filter, so this tab
   * lists every course.
   */
  private IdAndName getAllIdAndName() {
    if (allIdAndName == null) {
      DefaultIdAndName idAndName = new DefaultIdAndName();
      idAndName.setName(getString(R.string.mall_all));
      idAndName.setId("0");
      allIdAndName = idAndName;
    }

    return allIdAndName;
  }

  private void initRefresh() {
    {
      pageInput.setProducttype(ProductType.EXCELLENT_COURSE.getValue());
      DefaultRefreshIterator<ListOutput> iterator = new DefaultRefreshIterator<ListOutput>(pageInput);
      // The supplier reads pageInput on every call, so later type_id changes take effect.
      iterator.setObservableSupplier(() -> MallContext.get().getMDataSource().list(pageInput));
      refreshHelper = new RefreshHelper<>(mRvCourse, iterator);
      refreshHelper.refreshQuiet();
    }
  }

  private void setupCourses() {
    mRvCourse.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    ValueConsumer<Product> clickListener = product -> {
      ProductDetailActivity.start(getActivity(), product);
    };
    ProductAdapter adapter = ProductAdapter.get(ProductType.EXCELLENT_COURSE);
    adapter.setMClickListener(clickListener);
    {
      RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
          // 20 px above and below each card, with no side spacing.
          outRect.set(0, 20, 0, 20);
        }
      };
      mRvCourse.addItemDecoration(decoration);
    }
    mRvCourse.setAdapter(adapter);
  }

  /**
   * The all tab appears at once. When the type list arrives, all tabs are cleared and rebuilt with
   * all first, so that tab is neither duplicated nor moved.
   */
  private void setupTabs() {
    mTabLayout.removeAllTabs();
    addTab(getAllIdAndName());
    MallContext.get().getMDataSource()
        .listProductType(new ListProductTypeInput())
        .subscribe(CommonSubscriber.create((ListProductTypeOutput productTypeOutput) -> {
          mTabLayout.removeAllTabs();
          addTab(getAllIdAndName());
          for (IdAndName idAndName : productTypeOutput.getTypeList()) {
            addTab(idAndName);
          }
        }));
    mTabLayout.addOnTabSelectedListener(new OnTabSelectedListenerAdapter() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
          IdAndName idAndName = (IdAndName) tab.getTag();
          try {
            // Tab id "3" sets type_id 3, while "0" or any non-positive id sets null to drop the
            // filter. A non-numeric id is only logged, and nothing refreshes.
            Integer typeId = Integer.valueOf(idAndName.getId());
            if (typeId > 0) {
              pageInput.setType_id(typeId);
            } else {
              pageInput.setType_id(null);
            }
            refreshHelper.refreshQuiet();
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
      }
    });
  }

  @Override
  protected int getContentLayout() {
    return R.layout.activity_more_course;
  }

  @Override
  protected void setContentView() {
    // pageInput must exist before setupTabs and initRefresh, which both capture it.
    pageInput = new ListInput();
    pageInput.setLastId(-1);

    mStudentTitleContent.setText(R.string.hot_course);
    setupCourses();
    setupTabs();
    initRefresh();
  }
}
