/*
 * Binds the product detail layout's views, including the web view, image pager and its indicator,
 * to fields of its activity. The superclass binds its own fields first. unbind nulls every field
 * listed here and then unbinds the superclass. A second unbind throws because target is already
 * null.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;

import edu.evbetra.mall.MallActivity_ViewBinding;
import edu.evbetra.mall.R;

public class ProductDetailActivity_ViewBinding extends MallActivity_ViewBinding {
  /**
   * Kept only for unbind; null after unbinding.
   */
  private ProductDetailActivity target;

  @UiThread
  public ProductDetailActivity_ViewBinding(ProductDetailActivity target) {
    // Every lookup is done under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductDetailActivity_ViewBinding(ProductDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent or the view's class
    // differs; the pager and indicator fields are named without the m prefix and are bound the
    // same way.
    target.mWvDetail = Utils.findRequiredViewAsType(source, R.id.wv_detail, "field 'mWvDetail'", WebView.class);
    target.mRlShoppingCart = Utils.findRequiredViewAsType(source, R.id.rl_shopping_cart, "field 'mRlShoppingCart'", RelativeLayout.class);
    target.mTvAddToCart = Utils.findRequiredViewAsType(source, R.id.tv_add_to_cart, "field 'mTvAddToCart'", TextView.class);
    target.mTvBuyNow = Utils.findRequiredViewAsType(source, R.id.tv_buy_now, "field 'mTvBuyNow'", TextView.class);
    target.mTvCartAmount = Utils.findRequiredViewAsType(source, R.id.tv_cart_amount, "field 'mTvCartAmount'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_image, "field 'viewPager'", ViewPager.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTvScore'", TextView.class);
    target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'mTvMoney'", TextView.class);
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_line, "field 'viewPagerIndicator'", ViewPagerIndicator.class);
    target.mTvScoreLabel = Utils.findRequiredViewAsType(source, R.id.tv_score_label, "field 'mTvScoreLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ProductDetailActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWvDetail = null;
    target.mRlShoppingCart = null;
    target.mTvAddToCart = null;
    target.mTvBuyNow = null;
    target.mTvCartAmount = null;
    target.mTvCount = null;
    target.viewPager = null;
    target.mTvTitle = null;
    target.mTvScore = null;
    target.mTvMoney = null;
    target.viewPagerIndicator = null;
    target.mTvScoreLabel = null;

    // The superclass fields are cleared after this class's own.
    super.unbind();
  }
}
