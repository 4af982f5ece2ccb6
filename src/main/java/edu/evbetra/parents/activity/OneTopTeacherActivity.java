/*
 * Shows one teacher's profile header and a list of that teacher's shared lessons, loads them from
 * the web service, and reloads them when the user picks a sort order. onCreate must read the
 * intent extras first. initViews needs the theme color and the name, avatar, subject and school
 * strings, and fetchLessons needs the request built there. A single FetchShareLessonInput is kept
 * and changed in place: the sort popup only rewrites its order_type before fetching again. Tapping
 * a lesson opens a detail screen with the lesson's fields plus the child's id and name.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.parents.adapter.LessonAdapter;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchShareLessonInput;
import edu.evbetra.parents.model.ParentShareLessonInfo;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the listener both for taps on the sort label and for lesson row taps reported by the
 * adapter.
 */
public class OneTopTeacherActivity extends AppCompatActivity implements View.OnClickListener, LessonAdapter.LessonClickListener {

    private TextView searchTypeView;
    private TextView schoolNameView;
    private TextView teacherNameView;
    private TextView subjectNameView;
    private RecyclerView recyclerView;
    private LessonAdapter lessonAdapter;
    private ImageView backImageView;
    private LinearLayout headLayout;
    private CoordinatorLayout rootLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * The child id and name come from the launching intent and are only passed on to the lesson
     * detail screen.
     */
    private int childCid;
    private int teacherUid;
    private String subjectName;
    private String schoolName;
    private String teacherName;
    private String avatarUrl;
    private String childName;
    private SimpleDraweeView teacherIconView;
    /**
     * Request parameters shared by the first load and every re-sort. It is created in
     * loadIntentExtras, so nothing may fetch before that runs.
     */
    private FetchShareLessonInput lessonInput;

    /**
     * Created on the first tap of the sort label and reused for later taps.
     */
    private PopupWindow sortPopup;

    /**
     * Color resource id for the header and the collapsed toolbar. -1 is not a usable resource, so
     * initViews must run only after loadIntentExtras replaces it.
     */
    private int themeColorRes = -1;

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread, so
     * handleLessonResult can update the adapter directly. A transport failure only shows a toast
     * and keeps the current rows.
     */
    private void fetchLessons(FetchShareLessonInput input) {
        WebService.get()
                .getShareLessonSummary(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentShareLessonInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(ParentShareLessonInfo baseInfo) {
                        handleLessonResult(baseInfo);

                    }
                });
    }

    /**
     * A nonzero retcode counts as a failure and leaves the list unchanged. Only retcode 0 replaces
     * the adapter's lessons.
     */
    private void handleLessonResult(ParentShareLessonInfo baseInfo) {
        if (baseInfo.retcode != 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);

        } else {
            lessonAdapter.updateLessons(baseInfo.lesson_list);
        }
    }

    private void initViews() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Declared final so the offset listener below can toggle its visibility.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hidden while the header is expanded. The offset listener shows it once half the header
        // has scrolled away.
        toolbar.setVisibility(View.GONE);
        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        rootLayout = (CoordinatorLayout) findViewById(R.id.root_layout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setBackgroundColor(ContextCompat.getColor(this, themeColorRes));
        collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER_HORIZONTAL);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // verticalOffset is 0 when the bar is fully expanded and becomes more negative as it
            // collapses. With a 400 px header the threshold is -200: an offset of -250 shows the
            // toolbar and -150 hides it again.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // show the toolbar with the teacher's name once the header is scrolled past half its height
                if (verticalOffset <= -headLayout.getHeight() / 2) {
                    toolbar.setVisibility(View.VISIBLE);
                    collapsingToolbarLayout.setTitle(teacherName);
                    // The scrim and the background get the same theme color, so the collapsed bar
                    // matches the expanded header.
                    collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(OneTopTeacherActivity.this, themeColorRes));
                    collapsingToolbarLayout.setBackgroundColor(ContextCompat.getColor(OneTopTeacherActivity.this, themeColorRes));
                    collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(OneTopTeacherActivity.this, R.color.white));
                } else {
                    toolbar.setVisibility(View.GONE);
                    // Clearing the title stops the name from appearing over the expanded header,
                    // which already shows it in teacherNameView.
                    collapsingToolbarLayout.setTitle("");
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //　初始化recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.view_recycle);
        recyclerView.setLayoutManager(mLayoutManager);
        //  设置 adapter
        lessonAdapter = new LessonAdapter(this, new ArrayList<ParentShareLessonInfo.Lesson>());
        recyclerView.setAdapter(lessonAdapter);
        lessonAdapter.setClickListener(this);
        searchTypeView = (TextView) findViewById(R.id.search_type);
        // A tap on the sort label goes through onClick to showSortPopup.
        searchTypeView.setOnClickListener(this);


        backImageView = (ImageView) findViewById(R.id.img_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        teacherIconView = (SimpleDraweeView) findViewById(R.id.teacher_icon);
        // Each header field is filled only when its extra is non-empty, so a missing extra keeps
        // the layout's default content.
        if (!TextUtils.isEmpty(avatarUrl)) {
            teacherIconView.setImageURI(Uri.parse(avatarUrl));
        }
        teacherNameView = (TextView) findViewById(R.id.teacher_name);
        if (!TextUtils.isEmpty(teacherName)) {
            teacherNameView.setText(teacherName);
        }

        subjectNameView = (TextView) findViewById(R.id.subject_name);
        if (!TextUtils.isEmpty(subjectName)) {
            subjectNameView.setText(subjectName);
        }
        schoolNameView = (TextView) findViewById(R.id.school_name);
        if (!TextUtils.isEmpty(schoolName)) {
            schoolNameView.setText(schoolName);
        }
    }

    /**
     * The first call builds the popup, wires its two sort options and shows it below the title
     * view. Later calls show the same instance again.
     */
    private void showSortPopup() {
        if (sortPopup != null) {
            sortPopup.showAsDropDown(findViewById(R.id.view_title), 0, 0);
            return;
        }
        final View popupView = LayoutInflater.from(this).inflate(R.layout.item_pop_lesson_search_order, null);
        sortPopup = new PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x0b000000);
        sortPopup.setBackgroundDrawable(dw);
        sortPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        // The popup fills the screen, so touches below the options panel count as taps outside it.
        // A touch whose y is past the panel's bottom dismisses the popup: with bottom 300, a tap
        // at y 450 closes it and a tap at y 200 does not. Every touch is consumed by returning
        // true.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View searchView = popupView.findViewById(R.id.view_search);
                int bottom = searchView.getBottom();
                int y = (int) event.getY();
                if (y > bottom) {
                    sortPopup.dismiss();
                }
                return true;
            }
        });
        sortPopup.showAsDropDown(findViewById(R.id.view_title), 0, 0);
        View watchCountView = popupView.findViewById(R.id.view_watch_count);
        // Each option gets its own listener instance. They behave the same way because
        // SortOptionClickListener chooses by view id.
        watchCountView.setOnClickListener(new SortOptionClickListener());
        View publishTimeView = popupView.findViewById(R.id.view_publish_time);
        publishTimeView.setOnClickListener(new SortOptionClickListener());
    }

    /**
     * Maps the tapped option to an order_type value, updates the sort label, reloads with the
     * shared request and closes the popup. Any other id does nothing.
     */
    private class SortOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_watch_count:
                    searchTypeView.setText(R.string.parent_watch_count);
                    lessonInput.order_type = "watchcount";
                    fetchLessons(lessonInput);
                    sortPopup.dismiss();
                    break;
                case R.id.view_publish_time:
                    searchTypeView.setText(R.string.parent_publish_time);
                    lessonInput.order_type = "create_time";
                    fetchLessons(lessonInput);
                    sortPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the tapped lesson's fields, plus this screen's child id and name, to the detail
     * screen as extras under these keys.
     */
    @Override
    public void onLessonClick(View view, ParentShareLessonInfo.Lesson lesson) {
        Intent intent = new Intent(this, ShareLessonDetailActivity.class);
        intent.putExtra("lesson_id", lesson.id);
        intent.putExtra("teacher_name", lesson.teacher_name);
        intent.putExtra("school_name", lesson.school_name);
        intent.putExtra("teacher_avatar", lesson.avatar_url);
        intent.putExtra("lesson_name", lesson.name);
        intent.putExtra("create_time", lesson.create_time);
        intent.putExtra("watch_count", lesson.watchcount);
        intent.putExtra("subject_id", lesson.subjectid);
        intent.putExtra("child_cid", childCid);
        intent.putExtra("child_name", childName);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_type:
                showSortPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the launch extras and builds the first request, which selects lessons by teacher_uid
     * ordered by create_time. Missing int extras default to 0.
     */
    private void loadIntentExtras() {
        themeColorRes = R.color.popularity_teacher_two;
        lessonInput = new FetchShareLessonInput();
        teacherName = getIntent().getStringExtra("teacher_name");
        schoolName = getIntent().getStringExtra("school_name");
        subjectName = getIntent().getStringExtra("subject_name");
        avatarUrl = getIntent().getStringExtra("avatar_url");
        teacherUid = getIntent().getIntExtra("teacher_uid", 0);
        childCid = getIntent().getIntExtra("child_cid", 0);
        childName = getIntent().getStringExtra("child_name");
        lessonInput.search_type = "teacher_uid";
        lessonInput.teacher_uid = teacherUid;
        // create_time is the same value the publish-time option sets.
        lessonInput.order_type = "create_time";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls need it.
        // loadIntentExtras must come before both initViews and fetchLessons.
        setContentView(R.layout.activity_one_top_teacher);
        loadIntentExtras();
        initViews();
        fetchLessons(lessonInput);
    }

}
