/*
 * Looks up the dialog's RecyclerView, close icon and tab layout under the root view and assigns
 * them to the fragment. unbind nulls them again. A missing or wrongly typed view throws during the
 * lookup, with the field name in the message. unbind works only once; after that it throws
 * IllegalStateException.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import edu.evbetra.mall.R;

public class AddressChooseDialogFragment_ViewBinding implements Unbinder {
  private AddressChooseDialogFragment target;

  @UiThread
  public AddressChooseDialogFragment_ViewBinding(AddressChooseDialogFragment target, View source) {
    this.target = target;

    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressChooseDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first is what makes a second unbind fail at the null check.
    this.target = null;

    target.mRv = null;
    target.mIvClose = null;
    target.mTabs = null;
  }
}
