/*
 * ButterKnife binding for MallActivity. The constructor looks up the title bar, back image and
 * title text under a root view, and wires the back image to onBackClicked through a debouncing
 * listener. unbind() reverses this and can run only once.
 */
package edu.evbetra.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MallActivity_ViewBinding implements Unbinder {
  private MallActivity target;

  private View backImgView;

  @UiThread
  public MallActivity_ViewBinding(MallActivity target) {
    // With no explicit root, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MallActivity_ViewBinding(final MallActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleNewTitle = Utils.findRequiredViewAsType(source, R.id.title_new_title, "field 'mTitleNewTitle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.student_title_back_img, "field 'mStudentTitleBackImg' and method 'onBackClicked'");
    target.mStudentTitleBackImg = Utils.castView(view, R.id.student_title_back_img, "field 'mStudentTitleBackImg'", ImageView.class);
    // Kept so unbind() can detach the click listener from the same view.
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked(v);
      }
    });
    target.mStudentTitleContent = Utils.findRequiredViewAsType(source, R.id.student_title_content, "field 'mStudentTitleContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MallActivity target = this.target;
    // target doubles as the bound flag: a second unbind() finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleNewTitle = null;
    target.mStudentTitleBackImg = null;
    target.mStudentTitleContent = null;

    backImgView.setOnClickListener(null);
    backImgView = null;
  }
}
