/*
 * Binds the course grid and the tab strip into the activity's fields by view id, failing with a
 * named-field error if either view is missing or of the wrong type. unbind clears both fields.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import edu.evbetra.mall.MallActivity_ViewBinding;
import edu.evbetra.mall.R;

public class MoreCourseActivity_ViewBinding extends MallActivity_ViewBinding {
  private MoreCourseActivity target;

  @UiThread
  public MoreCourseActivity_ViewBinding(MoreCourseActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreCourseActivity_ViewBinding(MoreCourseActivity target, View source) {
    super(target, source);
    this.target = target;

    target.mRvCourse = Utils.findRequiredViewAsType(source, R.id.rv_course, "field 'mRvCourse'", RecyclerView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    MoreCourseActivity target = this.target;
    // Unbinding works only once: target is nulled below, so a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.mRvCourse = null;
    target.mTabLayout = null;

    super.unbind();
  }
}
