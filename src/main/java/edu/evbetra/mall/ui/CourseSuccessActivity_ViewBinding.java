/*
 * Binds CourseSuccessActivity's finish text, course list and submit text by id after the base
 * MallActivity binding, and nulls them again on unbind.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import edu.evbetra.mall.MallActivity_ViewBinding;
import edu.evbetra.mall.R;

public class CourseSuccessActivity_ViewBinding extends MallActivity_ViewBinding {
    private CourseSuccessActivity target;

    @UiThread
    public CourseSuccessActivity_ViewBinding(CourseSuccessActivity target) {
        // Searches the whole decor view of the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CourseSuccessActivity_ViewBinding(CourseSuccessActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mTvFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'mTvFinish'", TextView.class);
        target.mRvCourse = Utils.findRequiredViewAsType(source, R.id.rv_course, "field 'mRvCourse'", RecyclerView.class);
        target.mTvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
    }

    @Override
    public void unbind() {
        CourseSuccessActivity target = this.target;
        // Nulling target first makes a repeated unbind throw. The base unbind runs last, after
        // this class's fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvFinish = null;
        target.mRvCourse = null;
        target.mTvSubmit = null;

        super.unbind();
    }
}
