/*
 * Mall home screen with two two-column grids, one for EXCELLENT_COURSE products and one for
 * PHYSICAL_COMMODITY products. It also shows a cart badge with the cart item count, the user's own
 * integral, and links to more courses, more goods, the order list and the cart. setContentView
 * builds both adapters and hands the same instances to MallSyncService and to two ProductFetcher
 * calls with setMaxCount(4). The SyncResult from the service goes to handleSyncResult, which hides
 * empty sections. The badge is set once from getCartAsync and again on every cart LiveData
 * emission.
 */
package edu.evbetra.mall.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import edu.evbetra.base.CommonSubscriber;
import edu.evbetra.base.DefaultErrorComsumer;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.input.IntegralRankInput;
import edu.evbetra.mall.api.input.ProductType;
import edu.evbetra.mall.api.output.IntegralRankOutput;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.context.MallSyncService;
import edu.evbetra.mall.entity.SyncResult;
import edu.evbetra.mall.ui.adapter.ProductAdapter;

public class MallHomeActivity extends MallActivity {

    @BindView(R.id.tv_my_socre)
    TextView mTvMySocre;
    @BindView(R.id.tv_more_cource)
    TextView mTvMoreCource;
    @BindView(R.id.rv_course)
    RecyclerView mRvCourse;
    @BindView(R.id.tv_more_goods)
    TextView mTvMoreGoods;
    @BindView(R.id.rv_goods)
    RecyclerView mRvGoods;
    @BindView(R.id.tv_cart_amount)
    TextView mTvCartAmount;
    @BindView(R.id.fl_cart)
    FrameLayout mFlCart;
    @BindView(R.id.tv_my_order)
    TextView mTvMyOrder;
    @BindView(R.id.ll_course)
    LinearLayout mLlCourse;
    @BindView(R.id.ll_goods)
    LinearLayout mLlGoods;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_mall_home;
    }

    @Override
    protected void initData() {
        MallContext.refresh();
    }

    @Override
    protected void setHeader() {

    }

    /**
     * Shared by both "more" links; the view id picks which list screen opens, and any other id
     * does nothing.
     */
    @OnClick({R.id.tv_more_cource, R.id.tv_more_goods})
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_more_cource) {
            startActivity(new Intent(MallHomeActivity.this, MoreCourseActivity.class));
        } else if (id == R.id.tv_more_goods) {
            startActivity(new Intent(MallHomeActivity.this, MoreGoodsActivity.class));
        }
    }

    @Override
    protected void setContentView() {
        mStudentTitleContent.setText(R.string.yjyx_shoping);

        // One listener serves both grids: a tapped product opens ProductDetailActivity with that
        // product.
        ValueConsumer<Product> clickListener = (Product product) -> ProductDetailActivity.start(getActivity(), product);

        // With nested scrolling off, each grid scrolls with the page instead of on its own.
        mRvCourse.setNestedScrollingEnabled(false);
        mRvCourse.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        ProductAdapter ProductAdapterCourse = ProductAdapter.get(ProductType.EXCELLENT_COURSE);
        ProductAdapterCourse.setMClickListener(clickListener);
        // Every cell gets 20 px above and 20 px below and nothing at the sides, so two stacked
        // rows end up 40 px apart.
        mRvCourse.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 20, 0, 20);
            }
        });
        mRvCourse.setAdapter(ProductAdapterCourse);

        mRvGoods.setNestedScrollingEnabled(false);
        mRvGoods.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        ProductAdapter ProductAdapterGoods = ProductAdapter.get(ProductType.PHYSICAL_COMMODITY);
        ProductAdapterGoods.setMClickListener(clickListener);
        mRvGoods.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 20, 0, 20);
            }
        });
        mRvGoods.setAdapter(ProductAdapterGoods);

        // The service fills nothing of its own here: it gets both adapters and reports a
        // SyncResult to handleSyncResult.
        new MallSyncService()
                .setCourseAdapter(ProductAdapterCourse)
                .setGoodsAdapter(ProductAdapterGoods)
                .setSyncResultConsumer(result -> handleSyncResult(result))
                .run();

        // Each fetcher gets the same adapter instance as the sync service, with setMaxCount(4).
        new ProductFetcher().setMProductAdapter(ProductAdapterCourse).setMaxCount(4).fectch();
        new ProductFetcher().setMProductAdapter(ProductAdapterGoods).setMaxCount(4).fectch();

        // Both paths show MallContext's cartItemCount as text. The observer only receives
        // emissions while the activity's lifecycle is active.
        MallContext.get().getCartAsync(cart -> mTvCartAmount.setText(MallContext.get().cartItemCount() + ""));
        MallContext.get().getMCartMutableLiveData().observe(getActivity(), cart -> mTvCartAmount.setText(MallContext.get().cartItemCount() + ""));

        mFlCart.setOnClickListener(view -> MallUtil.showCartActivity(getActivity()));

        // Loads the integral rank and shows only the user's own integral; errors go to
        // DefaultErrorComsumer.handle.
        MallContext.get().getMDataSource()
            .integralRank(new IntegralRankInput())
            .subscribe(CommonSubscriber.create((IntegralRankOutput output) -> mTvMySocre.setText(output.getMyIntegral() + ""), DefaultErrorComsumer::handle));

        mTvMyOrder.setOnClickListener((view -> startActivity(new Intent(MallHomeActivity.this, OrderListActivity.class))));
    }

    /**
     * A null list counts as empty. Each empty section hides its grid and its LinearLayout. If
     * either section is empty, view_hide goes too, and if both are, the cart button is hidden and
     * tv_no_item is shown. Example: null courses and 3 goods hide the course grid, mLlCourse and
     * view_hide, and keep the cart. This method only ever hides views.
     */
    private void handleSyncResult(SyncResult syncResult) {
        boolean emptyCourse = syncResult.getCourses() != null ? syncResult.getCourses().isEmpty() : true;
        boolean emptyGoods = syncResult.getGoods() != null ? syncResult.getGoods().isEmpty() : true;
        if (emptyCourse) {
            mRvCourse.setVisibility(View.GONE);
            mLlCourse.setVisibility(View.GONE);
        }
        if (emptyGoods) {
            mRvGoods.setVisibility(View.GONE);
            mLlGoods.setVisibility(View.GONE);
        }
        if (emptyCourse || emptyGoods) {
            findViewById(R.id.view_hide).setVisibility(View.GONE);
        }
        if (emptyGoods && emptyCourse) {
            mFlCart.setVisibility(View.GONE);
            findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
        }
    }

}
