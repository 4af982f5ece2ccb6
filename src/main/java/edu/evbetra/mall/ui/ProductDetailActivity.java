/*
 * Shows one product's prices, images, HTML description and cart count, with buttons to add it to
 * the cart or buy it at once. The screen is started with either a whole Product or just an id.
 * initData reads whichever one the intent carries. setContentView then fills the screen at once,
 * or first loads the product from the data source and converts it. refreshByProduct fills every
 * view and sets every listener from that product. Its stock and product-type checks come last, so
 * they can overwrite what was set before them.
 */
package edu.evbetra.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;

import edu.evbetra.base.CommonSubscriber;
import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.input.GetProductInput;
import edu.evbetra.mall.api.input.ProductType;
import edu.evbetra.mall.api.output.GetProductOutput;
import edu.evbetra.mall.api.output.PricePacakge;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.auth.activity.AuthActivityHelper;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.entity.ConfirmInfo;
import edu.evbetra.mall.entity.ProductConvertor;
import edu.evbetra.student.util.ToastHelper;

import java.util.Arrays;

public class ProductDetailActivity extends MallActivity {

  private static final String KEY_PRODUCT    = "KEY_PRODUCT";
  private static final String KEY_PRODUCT_ID = "KEY_PRODUCT_ID";

  @BindView(R.id.wv_detail)
  WebView   mWvDetail;

  @BindView(R.id.rl_shopping_cart)
  RelativeLayout mRlShoppingCart;
  @BindView(R.id.tv_add_to_cart)
  TextView       mTvAddToCart;
  @BindView(R.id.tv_buy_now)
  TextView       mTvBuyNow;
  @BindView(R.id.tv_cart_amount)
  TextView       mTvCartAmount;
  @BindView(R.id.tv_count)
  TextView       mTvCount;
  @BindView(R.id.vp_image)
  ViewPager      viewPager;
  @BindView(R.id.tv_title)
  TextView       mTvTitle;
  @BindView(R.id.tv_score)
  TextView       mTvScore;
  @BindView(R.id.tv_money)
  TextView       mTvMoney;
  @BindView(R.id.indicator_line)
  ViewPagerIndicator viewPagerIndicator;
  @BindView(R.id.tv_score_label)
  TextView mTvScoreLabel;

  /**
   * Null when the screen was started with only an id; productId is set in both cases.
   */
  private Product mProduct;
  private long    productId;

  /**
   * Waits for the cart to load, then compares the amount of this product already in it with the
   * stock. With a stock of 3 and 3 in the cart, it shows an overflow toast; with 2 in the cart, it
   * opens the add dialog. The cart is saved only when the dialog returns an item with a count
   * above zero.
   */
  private void onAddToCartClicked(final Product product) {
    final MallContext mall = MallContext.get();
    mall.getCartAsync(cart -> {
      final int total_count = product.getTotal_count();
      if (cart.amount(product) >= total_count) {
        ToastHelper.show(getApplicationContext(), R.string.mall_count_overflow);
      } else {
        MallUtil.showAddToCartDialog(getActivity(), product, true, cartItem -> {
          if (cartItem != null && cartItem.getCount() > 0) {//添加到购物车
            MallContext.get().saveCart();
          }
        });
      }
    });
  }

  private void refreshByProduct(final Product product) {
    // Price, integral and title come from the default price package, not from the product itself.
    final PricePacakge defaultPricePacakge = product.getDefaultPricePacakge();
    final int integral = defaultPricePacakge.getIntegral();
    // Appending "" makes this a String; setText(int) would treat the number as a resource id.
    mTvScore.setText(integral + "");
    mTvMoney.setText(MallUtil.formatMoney(defaultPricePacakge.getCurrent_price()));
    mTvTitle.setText(defaultPricePacakge.getName());
    // An integral of 0 or below hides both the value and its label.
    if(integral<=0){//如果没有积分相关的,隐藏控件
      mTvScore.setVisibility(View.GONE);
      mTvScoreLabel.setVisibility(View.GONE);
    }
    ProductImageAdapter productImageAdapter = new ProductImageAdapter(getSupportFragmentManager());
    // Two pages in fixed order: the main image, then the description image.
    productImageAdapter.setUrls(Arrays.asList(product.getImg(), product.getImages_des()));
    viewPager.setAdapter(productImageAdapter);
    viewPagerIndicator.setViewPager(viewPager);
    mWvDetail.getSettings().setJavaScriptEnabled(true);
    mWvDetail.setWebViewClient(new ImageAdujstWebViewClient());
    updateHtmlContent(mWvDetail, product.getDescription());

    mTvAddToCart.setOnClickListener(__ -> onAddToCartClicked(product));

    // Buy now skips the cart: the dialog's result goes straight to order confirmation as a buy-now
    // item. This screen closes afterwards only when the intent carries the realm extra.
    mTvBuyNow.setOnClickListener(__ -> MallUtil.showAddToCartDialog(
        getActivity(), product, false, (cartItem -> {
          OrderConfirmActivity.start(getActivity(), ConfirmInfo.ofBuyNow(cartItem));
          if(getIntent().getSerializableExtra(AuthActivityHelper.EXTRA_REALM)!=null)
              finish();
        })));
    // Sets the cart count once the cart has loaded, then keeps it updated from the live data for
    // as long as the activity's lifecycle lasts.
    MallContext.get().getCartAsync(cart -> mTvCartAmount.setText(MallContext.get().cartItemCount() + ""));
    MallContext.get()
        .getMCartMutableLiveData()
        .observe(getActivity(), cart -> mTvCartAmount.setText(MallContext.get().cartItemCount() + ""));
    mRlShoppingCart.setOnClickListener(cart -> MallUtil.showCartActivity(getActivity()));
    final int total_count = product.getTotal_count();
    // With a stock of 0 or below, both buttons are replaced by one that only shows the sold-out
    // toast; this works because it runs after the listeners above were set.
    if (total_count > 0){
      mTvCount.setText(getString(R.string.mall_goods_total_count, total_count));
    }else {
      mTvBuyNow.setText(R.string.mall_sell_out);
      View.OnClickListener onClickListener = __->ToastHelper.show(getActivity(), R.string.mall_sell_out);
      mTvBuyNow.setOnClickListener(onClickListener);
      mTvAddToCart.setOnClickListener(onClickListener);
    }
    // For courses, the sold count overwrites the stock text set above.
    if (product.getProducttype() == ProductType.EXCELLENT_COURSE.getValue()){
      int total_sold = product.getTotal_sold();
      mTvCount.setText(getString(R.string.mall_buy_course_count,total_sold));
    }
    // For physical goods, the count is hidden but still takes up its space in the layout.
    if (product.getProducttype() == ProductType.PHYSICAL_COMMODITY.getValue()){
      mTvCount.setVisibility(View.INVISIBLE);
    }
  }

  public static void start(Context context, Product product) {
    final Intent intent = new Intent(context, ProductDetailActivity.class);
    // The Product goes in as a Serializable extra and is read back with getSerializableExtra in
    // initData.
    intent.putExtra(KEY_PRODUCT, product);
    context.startActivity(intent);
  }

  public static void start(final Context context, final Long productId) {
    final Intent intent = new Intent(context, ProductDetailActivity.class);
    // initData reads this back with getLongExtra, which returns -1 when the extra is missing.
    intent.putExtra(KEY_PRODUCT_ID, productId);
    context.startActivity(intent);
  }

  /**
   * Wraps an HTML fragment in a minimal page whose viewport fixes the width to the device and
   * turns off zoom. The content is inserted as it is, and a null content is appended as the text
   * "null".
   */
  public static void updateHtmlContent(final WebView webView, final String content) {
    final StringBuilder sb = new StringBuilder();
    sb.append("<!DOCTYPE HTML><html>");
    sb.append("<head>")
        .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
    sb.append("<body>")
        .append(content)
        .append("</body></html>");
    webView.getSettings().setJavaScriptEnabled(true);
    // An empty base URL is passed, and the data is declared as UTF-8 HTML.
    webView.loadDataWithBaseURL("", sb.toString(), "text/html", "utf-8", null);
  }

  @Override
  protected int getContentLayout() {
    return R.layout.activity_product_detail;
  }

  @Override
  protected void initData() {
    final Intent intent = getIntent();
    mProduct = (Product) intent.getSerializableExtra(KEY_PRODUCT);
    if (mProduct != null) {
      productId = mProduct.getProductId();
    } else {
      productId = intent.getLongExtra(KEY_PRODUCT_ID, -1);
      if (productId == -1) {
        throw new RuntimeException("must provide a Product or ProductId");
      }
    }
  }

  @Override
  protected void setHeader() {
  }

  @Override
  protected void setContentView() {
    this.mStudentTitleContent.setText(R.string.product_detail);
    if (mProduct != null) {
      refreshByProduct(mProduct);
    } else {
      final GetProductInput input = new GetProductInput().setProduct_id(productId);

      // Asynchronous load: the screen is filled only when CommonSubscriber passes on a result,
      // after the output has been converted to a Product.
      MallContext.get()
          .getMDataSource()
          .getProduct(input)
          .subscribe(CommonSubscriber.create((GetProductOutput output) -> refreshByProduct(new ProductConvertor().convert(output))
          ));
    }
  }
}
