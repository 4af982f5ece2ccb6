/*
 * Binds the four views of AddProductDialogFragment by id onto its fields, and clears them again on
 * unbind. The constructor runs on the UI thread with the inflated view as source. Each lookup
 * throws if its id is missing or the view has the wrong type.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.snappingstepper.SnappingStepper;
import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.mall.R;

public class AddProductDialogFragment_ViewBinding implements Unbinder {
  private AddProductDialogFragment target;

  @UiThread
  public AddProductDialogFragment_ViewBinding(AddProductDialogFragment target, View source) {
    this.target = target;

    target.mSdvPicture = Utils.findRequiredViewAsType(source, R.id.sdv_picture, "field 'mSdvPicture'", SimpleDraweeView.class);
    target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'mTvMoney'", TextView.class);
    target.mTvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'mTvConfirm'", TextView.class);
    target.snappingStepper = Utils.findRequiredViewAsType(source, R.id.stepper, "field 'snappingStepper'", SnappingStepper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddProductDialogFragment target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSdvPicture = null;
    target.mTvMoney = null;
    target.mTvConfirm = null;
    target.snappingStepper = null;
  }
}
