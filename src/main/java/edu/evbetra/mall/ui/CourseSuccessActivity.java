/*
 * Shows the result of a successful purchase, passed in as a SuccessInfo extra. When the result has
 * courses, they are listed and the submit button leads to the course area through
 * MallUtil.go2course. With no courses, the submit button and three other views are made invisible.
 * The finish button opens the order list and closes this screen. For the PARENT role the submit
 * button is hidden whatever the course list holds.
 */
package edu.evbetra.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.base.Role;
import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.entity.SuccessInfo;
import edu.evbetra.mall.ui.adapter.SuccessCourseAdapter;
import edu.evbetra.student.module.main.entity.IdAndName;

import java.util.List;

public class CourseSuccessActivity extends MallActivity {

    /**
     * start writes the SuccessInfo under this key and setContentView reads it back, so both must
     * use this constant.
     */
    private static final String EXTRA_ITEMS = "EXTEA_ITEMS";

    @BindView(R.id.tv_finish)
    TextView mTvFinish;
    @BindView(R.id.rv_course)
    RecyclerView mRvCourse;
    @BindView(R.id.tv_submit)
    TextView mTvSubmit;

    public static void start(Context context, SuccessInfo data) {
        Intent starter = new Intent(context, CourseSuccessActivity.class);
        // Stored with putExtra(String, Serializable) and read back with getSerializableExtra, so
        // SuccessInfo has to be Serializable.
        starter.putExtra(EXTRA_ITEMS, data);
        context.startActivity(starter);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_course_success;
    }

    @Override
    protected void setContentView() {
        super.setContentView();
        mStudentTitleContent.setText(R.string.mall_bug_success);
        mTvFinish.setOnClickListener(view -> {
            startActivity(new Intent(CourseSuccessActivity.this, OrderListActivity.class));
            finish();
        });

        // Precondition: the extra and its course list are present.
        SuccessInfo info = (SuccessInfo) getIntent().getSerializableExtra(EXTRA_ITEMS);
        List<IdAndName> courses = info.getCourses();
        if (!courses.isEmpty()) {
            mRvCourse.setLayoutManager(new LinearLayoutManager(getActivity()));
            // With nested scrolling off, the list scrolls with its parent instead of on its own.
            mRvCourse.setNestedScrollingEnabled(false);
            SuccessCourseAdapter adapter = new SuccessCourseAdapter();
            mRvCourse.setAdapter(adapter);
            adapter.update(courses);
            mTvSubmit.setOnClickListener(v -> {
                MallUtil.go2course(getActivity());
                finish();
            });
        } else {
            // INVISIBLE rather than GONE keeps the space of the hidden views in the layout.
            mTvSubmit.setVisibility(View.INVISIBLE);
            findViewById(R.id.hide1).setVisibility(View.INVISIBLE);
            findViewById(R.id.hide2).setVisibility(View.INVISIBLE);
            findViewById(R.id.hide3).setVisibility(View.INVISIBLE);
        }

        // Checked last so it overrides the submit button's state from either branch above.
        if (MallContext.get().getRole() == Role.PARENT) {
            mTvSubmit.setVisibility(View.INVISIBLE);
        }
    }
}
