/*
 * Fills the dialog fragment's four view fields from a source view and clears them again on unbind.
 * Each field is looked up by id as a required view of the stated type.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import edu.evbetra.mall.R;

/**
 * Butterknife生成的处理类，生成控件的绑定
 * */

public class TargetChooseDialogFragment_ViewBinding implements Unbinder {
  private TargetChooseDialogFragment target;

  @UiThread
  public TargetChooseDialogFragment_ViewBinding(TargetChooseDialogFragment target, View source) {
    this.target = target;

    // The quoted field name only appears in the error raised when the id is missing or holds
    // another view type.
    target.mStudentTitleBackImg = Utils.findRequiredViewAsType(source, R.id.student_title_back_img, "field 'mStudentTitleBackImg'", ImageView.class);
    target.mStudentTitleContent = Utils.findRequiredViewAsType(source, R.id.student_title_content, "field 'mStudentTitleContent'", TextView.class);
    target.mTitleNewTitle = Utils.findRequiredViewAsType(source, R.id.title_new_title, "field 'mTitleNewTitle'", RelativeLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
  }

  @Override
  @CallSuper public void unbind() {
    // Reading target once and then nulling it makes unbind single-use: a second call finds null
    // and throws IllegalStateException.
    TargetChooseDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStudentTitleBackImg = null;
    target.mStudentTitleContent = null;
    target.mTitleNewTitle = null;
    target.mRv = null;
  }
}
