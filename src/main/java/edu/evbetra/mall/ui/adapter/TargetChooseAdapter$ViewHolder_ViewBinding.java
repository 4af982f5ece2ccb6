/*
 * Binds the tv_target_name TextView of a TargetChooseAdapter row to the holder field of that name.
 * unbind clears the field and drops the holder. Calling unbind twice throws IllegalStateException.
 */
package edu.evbetra.mall.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import edu.evbetra.mall.R;

public class TargetChooseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TargetChooseAdapter.ViewHolder target;

  @UiThread
  public TargetChooseAdapter$ViewHolder_ViewBinding(TargetChooseAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType gets the view by id as a TextView; the quoted field name appears in
    // its error message.
    target.tv_target_name = Utils.findRequiredViewAsType(source, R.id.tv_target_name, "field 'tv_target_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetChooseAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_target_name = null;
  }
}
