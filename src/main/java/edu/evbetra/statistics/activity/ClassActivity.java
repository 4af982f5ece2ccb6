/*
 * Hosts a two-tab statistics screen and lets the user pick which subject both tabs show.
 * initListeners binds the views, starts an asynchronous request for the school's subjects and then
 * builds the two tab fragments. When the response arrives, the first subject becomes current and
 * is pushed to both fragments. The popup opened from the title area lists the remaining subjects;
 * picking one swaps it with the current subject and pushes it to both fragments again. initTabs
 * relies on the tab titles that initParams creates.
 */
package edu.evbetra.statistics.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.trello.rxlifecycle.android.ActivityEvent;

import edu.evbetra.library.utils.StatusBarUtils;
import edu.evbetra.statistics.R;
import edu.evbetra.statistics.BaseAppCompatActivity;
import edu.evbetra.statistics.adapter.SubjectAdapter;
import edu.evbetra.statistics.adapter.TabPagerAdapter;
import edu.evbetra.statistics.api.ApiClient;
import edu.evbetra.statistics.classstats.ClassStatisticsFragment2;
import edu.evbetra.statistics.classstats.ClassStatisticsFragment;
import edu.evbetra.statistics.util.StatisticsPrefs;
import edu.evbetra.statistics.model.SchoolInfo;
import edu.evbetra.statistics.model.SchoolInput;
import edu.evbetra.statistics.view.SubjectPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Paired by index with tabTitles; TabPagerAdapter receives both lists.
     */
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout subjectSelector; //科目选择
    private TextView titleText; //标题
    private ImageView arrowIcon;
    /**
     * Holds every loaded subject except currentSubject, and is the list the popup shows.
     */
    private List<SchoolInfo.SubjectItem> subjectItems;
    private SubjectPopupWindow popupWindow;
    private SchoolInfo.SubjectItem currentSubject;
    private TabPagerAdapter pagerAdapter;
    private int schoolId;
    private ClassStatisticsFragment2 conditionFragment;
    private ClassStatisticsFragment homeworkFragment;
    private List<SchoolInfo.GradeItem> gradeItems;

    /**
     * Binds the views that loadSubjects and initTabs use, so it must run before them.
     */
    private void hideActionBar(){
        tabLayout = (TabLayout) findViewById(R.id.tl_title);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        titleText = (TextView) findViewById(R.id.statistic_title_content);
        subjectSelector = (LinearLayout) findViewById(R.id.ll_content);
        arrowIcon = (ImageView) findViewById(R.id.iv_pull);
        subjectSelector.setOnClickListener(this);
    }

    /**
     * Index 0 gets a ClassStatisticsFragment2 and every other index a ClassStatisticsFragment.
     * With the two titles from initParams this gives one of each, and both fields are set before
     * any subject is delivered.
     */
    private void initTabs(){
        for(int i = 0; i < tabTitles.size(); i++) {
            if (i == 0) {
                conditionFragment = new ClassStatisticsFragment2();
                fragments.add(conditionFragment);
            } else {
                homeworkFragment = new ClassStatisticsFragment();
                fragments.add(homeworkFragment);
            }
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode lets the tabs scroll horizontally instead of being squeezed to fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class;
    }

    @Override
    protected void initListeners() {
        // loadSubjects runs before initTabs, but its result is observed on the main thread, so
        // onNext cannot run until this method has returned and both fragments exist.
        hideActionBar();
        loadSubjects();
        initTabs();
    }

    @Override
    protected void initViews() {
        setStatusBarHeight(StatusBarUtils.getStatusBarHeight(this));
        StatusBarUtils.setStatusBarLightMode(this);
        findViewById(R.id.tv_refresh).setOnClickListener(this);
    }

    @Override
    protected void initParams() {
        // The school whose subjects are requested in loadSubjects.
        schoolId = StatisticsPrefs.getSchoolId();
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();
        subjectItems = new ArrayList<>();
        gradeItems = new ArrayList<>();
        // The order here fixes which fragment each tab gets in initTabs.
        tabTitles.add(getString(R.string.condition_statistics));
        tabTitles.add(getString(R.string.homework_statistics));
    }

    private void loadSubjects(){
        // Dismissed in onError or onNext; onCompleted does nothing.
        showLoading(R.string.loading);
        SchoolInput input = new SchoolInput();
        input.action = "get_subject_grade_class_info";
        input.school_id = schoolId;
        ApiClient.getApiService().getSchools(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<SchoolInfo>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        showShortToast(R.string.no_data_statistics);
                    }

                    @Override
                    public void onNext(SchoolInfo schoolInfo) {
                        dismissLoading();
                        // Any other retcode only dismisses the loading indicator and leaves the
                        // title and fragments unchanged.
                        if (schoolInfo.retcode == 0){
                            // With no subjects there is nothing to show, so the activity closes
                            // after the toast.
                            if (schoolInfo.subject_info == null || schoolInfo.subject_info.size() == 0) {
                                showShortToast(R.string.no_data_statistics);
                                finish();
                            } else {
                                // Clearing first keeps a repeated response from duplicating
                                // entries.
                                subjectItems.clear();
                                gradeItems.clear();
                                StatisticsPrefs.setSchool(schoolInfo);
                                subjectItems.addAll(schoolInfo.subject_info);
                                gradeItems.addAll(schoolInfo.grade_info);
                                // The first subject becomes current and is removed from the popup
                                // list. For example, [Math, English, Physics] gives current Math
                                // and list [English, Physics].
                                currentSubject = subjectItems.get(0);
                                titleText.setText(currentSubject.name);
                                subjectItems.remove(currentSubject);
                                conditionFragment.setSubject(currentSubject);
                                homeworkFragment.setSubject(currentSubject);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_content: //选中科目
                // Flips the arrow when the popup opens; the dismiss listener flips it back.
                if (arrowIcon.getRotation() == 180) {
                    arrowIcon.setRotation(0);
                } else {
                    arrowIcon.setRotation(180);
                }
                // The popup content is inflated again on every click.
                View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject, null);
                ListView mListView = (ListView) contentView.findViewById(R.id.lv_subject_content);
                mListView.setAdapter(new SubjectAdapter(subjectItems, this));
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Appending the old subject at the end leaves indices 0 to n-1 unchanged,
                        // so i still names the tapped row. With current Math and list [English,
                        // Physics], tapping i=1 gives [English, Physics, Math], then current
                        // Physics and list [English, Math].
                        subjectItems.add(currentSubject);
                        currentSubject = subjectItems.get(i);
                        subjectItems.remove(currentSubject);
                        conditionFragment.setSubject(currentSubject);
                        homeworkFragment.setSubject(currentSubject);
                        titleText.setText(currentSubject.name);
                        popupWindow.dismiss();
                    }
                });
                // Covers the whole window. Focusable lets it receive touches and close on back.
                popupWindow = new SubjectPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                // A release above, below or left of the list dismisses the popup. Returning true
                // consumes every touch that reaches the content view.
                contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        View view1 = view.findViewById(R.id.lv_subject_content);
                        int top = view1.getTop();
                        int bottom = view1.getBottom();
                        int left = view1.getLeft();
                        int y = (int) motionEvent.getY();
                        int x = (int) motionEvent.getX();
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (y < top || y > bottom || x < left) {
                                popupWindow.dismiss();
                            }
                        }
                        return true;
                    }
                });
                // Runs on every dismissal, whether from a subject pick or an outside touch, so the
                // arrow always returns to its state before the popup opened.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (arrowIcon.getRotation() == 180) {
                            arrowIcon.setRotation(0);
                        } else {
                            arrowIcon.setRotation(180);
                        }
                    }
                });
                popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
                // Anchored just below the title bar.
                popupWindow.showAsDropDown(findViewById(R.id.statistic_title_layout));
                break;
            // Clicking this view only closes the activity.
            case R.id.tv_refresh:
                finish();
                break;
        }
    }
}
