/*
 * Binds the tv_name TextView of a SuccessCourseAdapter row to the holder's mTvName field when
 * constructed. unbind sets the field back to null and drops the holder.
 */
package edu.evbetra.mall.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import edu.evbetra.mall.R;

public class SuccessCourseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SuccessCourseAdapter.ViewHolder target;

  @UiThread
  public SuccessCourseAdapter$ViewHolder_ViewBinding(SuccessCourseAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuccessCourseAdapter.ViewHolder target = this.target;
    // A second unbind finds target already cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
  }
}
