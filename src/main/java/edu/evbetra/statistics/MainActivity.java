/*
 * Tab container that first loads the school's subject, grade and class info and only then builds
 * its four tabs: class, student, teacher and study condition. onCreate initialises StatisticsPrefs
 * and ApiClient, stores the session id and school id taken from the launching intent, and requests
 * the school info on an IO thread. A successful reply with a non-empty subject list is saved
 * through StatisticsPrefs.setSchool before initTabs runs. Any error or empty reply shows a toast
 * and finishes the activity. The subscription is cancelled in onDestroy.
 */
package edu.evbetra.statistics;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.library.utils.StatusBarUtils;
import edu.evbetra.statistics.activity.ClassActivity;
import edu.evbetra.statistics.activity.StudentActivity;
import edu.evbetra.statistics.activity.StudyConditionActivity;
import edu.evbetra.statistics.activity.TeacherActivity;
import edu.evbetra.statistics.api.ApiClient;
import edu.evbetra.statistics.model.SchoolInfo;
import edu.evbetra.statistics.model.SchoolInput;
import edu.evbetra.statistics.util.StatisticsPrefs;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends TabActivity {

    /**
     * Held so onDestroy can cancel the school request if the activity closes before a reply
     * arrives.
     */
    private Subscription schoolSubscription;

    private void initTabs() {
        TabHost tabHost = getTabHost();
        // A null divider drawable removes the separators between tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);

        // 班级tab
        View classView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.tab_indicator_statistics, null);
        classView.findViewById(R.id.tab_icon_imv)
                .setBackgroundResource(R.drawable.icon_tab_class);
        ((TextView) classView.findViewById(R.id.tab_text_tv)).setText(getString(R.string.classes));
        // Tab tags are the index strings "0" to "3", and each tab hosts its own activity through
        // an Intent.
        tabHost.addTab(tabHost.newTabSpec(String.valueOf(0))
                .setIndicator(classView)
                .setContent(new Intent(this, ClassActivity.class)));

        // 学生Tab
        View studentView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.tab_indicator_statistics, null);
        studentView.findViewById(R.id.tab_icon_imv)
                .setBackgroundResource(R.drawable.icon_tab_student);
        ((TextView) studentView.findViewById(R.id.tab_text_tv)).setText(getString(R.string.student));
        tabHost.addTab(tabHost.newTabSpec(String.valueOf(1))
                .setIndicator(studentView)
                .setContent(new Intent(this, StudentActivity.class)));

        // 老师Tab
        View teacherView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.tab_indicator_statistics, null);
        teacherView.findViewById(R.id.tab_icon_imv)
                .setBackgroundResource(R.drawable.icon_tab_teacher);
        ((TextView) teacherView.findViewById(R.id.tab_text_tv)).setText(getString(R.string.teacher));
        tabHost.addTab(tabHost.newTabSpec(String.valueOf(2))
                .setIndicator(teacherView)
                .setContent(new Intent(this, TeacherActivity.class)));

        tabHost.setCurrentTab(0);

        // 学情Tab
        View condView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.tab_indicator_statistics, null);
        condView.findViewById(R.id.tab_icon_imv)
                .setBackgroundResource(R.drawable.icon_tab_condition);
        ((TextView) condView.findViewById(R.id.tab_text_tv)).setText(getString(R.string.condition));
        tabHost.addTab(tabHost.newTabSpec(String.valueOf(3))
                .setIndicator(condView)
                .setContent(new Intent(this, StudyConditionActivity.class)));

        // Tab 0, the class tab, is the tab shown first.
        tabHost.setCurrentTab(0);
    }

    /**
     * The colour argument is not used; the status bar is only made transparent.
     */
    private void setStatusBarColor(int color){
        StatusBarUtils.makeStatusBarTransparent(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_main);
        setStatusBarColor(getResources().getColor(R.color.yjyx_green_title));

        // Both helpers are initialised before the prefs and the API service are used below.
        StatisticsPrefs.init(this);
        ApiClient.init(this);

        // 初始化session
        Intent intent = getIntent();
        // The ids come from the launching intent. A missing school_id becomes 0, and the long
        // value is narrowed to int.
        StatisticsPrefs.setSessionId(intent.getStringExtra("session_id"));
        StatisticsPrefs.setSchoolId((int) intent.getLongExtra("school_id", 0));

        // Every tab reads the school's subjects, grades and classes, so the tabs start once they
        // are stored, whichever tab is opened first.
        SchoolInput input = new SchoolInput();
        input.action = "get_subject_grade_class_info";
        input.school_id = StatisticsPrefs.getSchoolId();
        // The request runs on the IO scheduler, and its callbacks arrive on the main thread, where
        // they can touch views.
        schoolSubscription = ApiClient.getApiService().getSchools(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SchoolInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves the screen with no tabs, so the activity shows a
                        // toast and closes.
                        Toast.makeText(MainActivity.this, R.string.no_data_statistics, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onNext(SchoolInfo schoolInfo) {
                        // Data counts as usable only when retcode is 0 and subject_info is
                        // non-null and non-empty; for example, retcode 0 with an empty subject
                        // list still finishes the activity.
                        if (schoolInfo.retcode == 0 && schoolInfo.subject_info != null && schoolInfo.subject_info.size() != 0) {
                            // Saved before initTabs so that each tab activity can read the stored
                            // school data when it starts.
                            StatisticsPrefs.setSchool(schoolInfo);
                            initTabs();
                        } else {
                            Toast.makeText(MainActivity.this, R.string.no_data_statistics, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (schoolSubscription != null) {
            // Unsubscribing stops onNext or onError from running initTabs or finish on a destroyed
            // activity.
            schoolSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
