/*
 * Shows one product image, scaled to fit, from a URL that setUrl stores in the fragment's
 * arguments. The URL is read back from those arguments in setContentView.
 */
package edu.evbetra.mall.ui;

import android.os.Bundle;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.base.BaseFragment;
import edu.evbetra.mall.R;

public class ProductImageFragment extends BaseFragment {
  SimpleDraweeView mSdvPicture;
  private String url;

  @Override
  protected int getContentLayout() {
    return R.layout.fragment_mall_image_product;
  }

  @Override
  protected void setHeader() {

  }

  @Override
  protected void setContentView() {
    mSdvPicture = mRootView.findViewById(R.id.sdv_picture);
    // Read back from the arguments, which a fragment restored from saved state keeps.
    url = getArguments().getString("url");
    // An empty URL skips loading and leaves the view as the layout set it up.
    if(!"".equals(url)){
      mSdvPicture.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
      mSdvPicture.setImageURI(url);
    }
  }

  @Override
  protected void refreshData() {

  }

  /**
   * Must be called before the fragment is added, as the adapter does right after creating it; the
   * field is also set, but setContentView overwrites it from the arguments.
   */
  public void setUrl(String url) {
    this.url = url;
    Bundle args = new Bundle();
    args.putString("url", url);
    setArguments(args);
  }
}
