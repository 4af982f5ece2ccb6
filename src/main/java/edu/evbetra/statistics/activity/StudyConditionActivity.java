/*
 * Shows a class's study statistics: four horizontal histograms and a list of weak knowledge points
 * for the chosen subject, grade and class. Setup reads the school from StatisticsPrefs, picks a
 * starting subject, grade and class, and fills a ClassStatisticsInput that each request reuses.
 * Three popups change the selection, and loadStatistics sends the request on an IO thread and
 * applies the reply on the main thread. Subject and class picks reload at once; a grade pick only
 * swaps the class list until a class is picked. The weak-point and class adapters share their
 * lists with this activity, so those lists are changed in place.
 */
package edu.evbetra.statistics.activity;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.library.utils.StatusBarUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerListView;
import edu.evbetra.statistics.BaseActivity2;
import edu.evbetra.statistics.R;
import edu.evbetra.statistics.adapter.GradeAdapter;
import edu.evbetra.statistics.adapter.SubjectAdapter;
import edu.evbetra.statistics.api.ApiClient;
import edu.evbetra.statistics.model.ClassStatisticsInfo;
import edu.evbetra.statistics.model.ClassStatisticsInput;
import edu.evbetra.statistics.model.SchoolInfo;
import edu.evbetra.statistics.util.StatisticsPrefs;
import edu.evbetra.statistics.view.HorizontalHistogramView;
import edu.evbetra.statistics.view.SubjectPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The current subject, grade and class fields, statisticsInput and the shared lists together form
 * the selection state that every popup and every request reads.
 */
public class StudyConditionActivity extends BaseActivity2 {

    /**
     * These views are filled only by loadStatistics, each from one rate field of the first data
     * entry.
     */
    private HorizontalHistogramView histogramCorrect,histogramSubmit,histogramCheck,histogramRevise;
    private ImageView pullIcon;
    private TextView titleText,gradeText,classText;
    private InnerListView knowledgeList;

    /**
     * Holds every subject except currentSubject, so the subject popup lists only the other
     * subjects; selection swaps entries in and out to keep this true.
     */
    private List<SchoolInfo.SubjectItem> subjectList;
    private SchoolInfo.SubjectItem currentSubject;

    /**
     * Holds all grades, including grades with no classes, and the grade popup indexes into it by
     * position.
     */
    private List<SchoolInfo.GradeItem> gradeList;
    private SchoolInfo.GradeItem currentGrade;

    /**
     * The same list object is handed to WeakPointAdapter, so it is cleared and refilled in place
     * and then notifyDataSetChanged is called.
     */
    private List<ClassStatisticsInfo.WeakPoint> weakPoints;
    private WeakPointAdapter weakPointAdapter;

    /**
     * Refilled in place when a grade is picked; each class popup builds a ClassAdapter over this
     * same list.
     */
    private List<SchoolInfo.ClassItem> classList;
    private SchoolInfo.ClassItem currentClass;

    /**
     * Built once in initParams; later steps overwrite grade_id, class_id and subject_id on this
     * object before each request.
     */
    private ClassStatisticsInput statisticsInput;

    /**
     * Only the subscription from the latest loadStatistics call is stored here.
     */
    private Subscription statisticsSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_study_condition;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy keeps onNext from touching this activity's views
        // after it is destroyed.
        if (statisticsSubscription != null && !statisticsSubscription.isUnsubscribed()) {
            statisticsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        // bindViews reads currentSubject and bindData reads currentGrade and currentClass, so
        // initParams must have run before this method.
        bindViews();
        bindData();
    }

    @Override
    protected void initViews() {
        setStatusBarHeight(StatusBarUtils.getStatusBarHeight(this));
        StatusBarUtils.setStatusBarLightMode(this);
        // Tapping the title area opens the subject popup.
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubjectPopup();
            }
        });

        // Tapping tv_refresh closes the activity.
        findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initParams() {
        // Expects the stored school to have at least one subject and at least one grade with a
        // non-empty class_list; the lists are copied so that later removals do not change the
        // school object.
        SchoolInfo schoolInfo = StatisticsPrefs.getSchool();
        subjectList = new ArrayList<SchoolInfo.SubjectItem>();
        gradeList = new ArrayList<SchoolInfo.GradeItem>();
        weakPoints = new ArrayList<ClassStatisticsInfo.WeakPoint>();
        classList = new ArrayList<SchoolInfo.ClassItem>();
        subjectList.addAll(schoolInfo.subject_info);
        // The first subject becomes current and is then taken out of the list; for subjects [A, B,
        // C] this leaves current A and list [B, C].
        currentSubject = subjectList.get(0);
        subjectList.remove(currentSubject);

        // find grade info , and select the first grade which has class
        gradeList.addAll(schoolInfo.grade_info);
        // Stops at the first grade with a non-null, non-empty class_list; grades before it are
        // skipped but stay in gradeList.
        for (int i = 0; i < gradeList.size(); i++) {
            if (gradeList.get(i).class_list != null && gradeList.get(i).class_list.size() != 0) {
                currentGrade = gradeList.get(i);
                break;
            }
        }
        // find class data
        classList.addAll(currentGrade.class_list);
        // The first class of the chosen grade starts as the current class.
        currentClass = classList.get(0);

        // statistics input data
        statisticsInput = new ClassStatisticsInput();
        // The action strings are sent unchanged with every request; subject_id is not set here but
        // in loadStatistics.
        statisticsInput.action = "get_class_stats";
        statisticsInput.school_id = StatisticsPrefs.getSchoolId();
        statisticsInput.sub_action = "study_analysis";
        statisticsInput.grade_id = currentGrade.id;
        statisticsInput.class_id = currentClass.id;
    }

    /**
     * Looks up the views and wires the grade and class selectors; it must run before bindData,
     * which writes into gradeText and classText.
     */
    private void bindViews() {
        histogramCorrect = (HorizontalHistogramView) findViewById(R.id.hh_right);
        histogramSubmit = (HorizontalHistogramView) findViewById(R.id.hh_submit);
        histogramCheck = (HorizontalHistogramView) findViewById(R.id.hh_check);
        histogramRevise = (HorizontalHistogramView) findViewById(R.id.hh_correct);
        pullIcon = (ImageView) findViewById(R.id.iv_pull);
        titleText = (TextView) findViewById(R.id.statistic_title_content);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        classText = (TextView) findViewById(R.id.tv_class);
        knowledgeList = (InnerListView) findViewById(R.id.lv_know);
        findViewById(R.id.ll_grade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradePopup();
            }
        });
        findViewById(R.id.ll_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassPopup();
            }
        });

        // The title shows the current subject and is rewritten whenever a subject is picked.
        titleText.setText(currentSubject.name);
    }

    /**
     * Shows the starting grade and class, attaches the adapter to the shared weakPoints list, and
     * sends the first request.
     */
    private void bindData() {
        gradeText.setText(currentGrade.name);
        classText.setText(currentClass.name);
        weakPointAdapter = new WeakPointAdapter(weakPoints);
        knowledgeList.setAdapter(weakPointAdapter);

        loadStatistics();
    }

    /**
     * The pull icon turns 180 degrees here and turns back in the dismiss listener, so it points
     * one way while the popup is open.
     */
    private void toggleSubjectPopup() {
        if (pullIcon.getRotation() == 180)
            pullIcon.setRotation(0);
        else
            pullIcon.setRotation(180);

        // The same pop_subject layout backs all three popups; only the adapter and click handler
        // differ.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_subject_content);
        listView.setAdapter(new SubjectAdapter(subjectList, this));
        final SubjectPopupWindow popupWindow = new SubjectPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // On a finger lift above, below or left of the list bounds the popup is dismissed; touches
        // right of the list are not tested. Returning true consumes every touch on the content
        // view.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View tempView = v.findViewById(R.id.lv_subject_content);
                int top = tempView.getTop();
                int bottom = tempView.getBottom();
                int left = tempView.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                // 若点击区域不在提示框，则dismiss
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left) {
                        popupWindow.dismiss();
                    }
                }

                return true;
            }
        });

        // position is an index into subjectList as it was shown, before currentSubject is
        // appended.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Swap: with current A and list [B, C], tapping position 1 appends A to get [B, C,
                // A], makes C current, then removes it to leave [B, A]. Appending at the end keeps
                // the tapped index valid.
                subjectList.add(currentSubject);
                currentSubject = subjectList.get(position);
                subjectList.remove(currentSubject);
                titleText.setText(currentSubject.name);
                // load subject status
                loadStatistics();
                popupWindow.dismiss();
            }
        });
        // Flipping the rotation again restores the icon the toggle turned when opening.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pullIcon.getRotation() == 180)
                    pullIcon.setRotation(0);
                else
                    pullIcon.setRotation(180);
            }
        });
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        popupWindow.showAsDropDown(findViewById(R.id.statistic_title_layout));
    }

    /**
     * show popup window for grade
     */
    private void showGradePopup() {
        // Unlike the subject popup, every grade is listed and the selected one is passed to the
        // adapter.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_subject_content);
        final GradeAdapter adapter = new GradeAdapter(gradeList,getApplicationContext());
        // The adapter is told the current grade before it is shown.
        adapter.setSelectedGrade(currentGrade);
        listView.setAdapter(adapter);
        final SubjectPopupWindow popupWindow = new SubjectPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View tempView = v.findViewById(R.id.lv_subject_content);
                int top = tempView.getTop();
                int bottom = tempView.getBottom();
                int left = tempView.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                // 若点击区域不在提示框，则dismiss
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left) {
                        popupWindow.dismiss();
                    }
                }

                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // classList is cleared first so a grade whose class_list is null leaves it empty,
                // and showClassPopup then returns without opening.
                classList.clear();
                currentGrade = gradeList.get(position);
                // No request is sent here; statistics are reloaded only after a class is chosen.
                if (currentGrade.class_list != null)
                    classList.addAll(currentGrade.class_list);
                gradeText.setText(currentGrade.name);
                // The class label goes back to the prompt, but currentClass, grade_id and class_id
                // keep the previous grade and class until a class is picked.
                classText.setText(getString(R.string.choose_class_statistics));
                adapter.setSelectedGrade(currentGrade);
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        popupWindow.showAsDropDown(findViewById(R.id.view_line));
    }

    /**
     * for class
     */
    private void showClassPopup() {
        // An empty list happens after picking a grade with no classes; the class label then keeps
        // its prompt.
        if (classList.size() == 0) { // no class exists
            return;
        }
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_subject_content);
        // A new adapter is made per popup over the shared classList, so it shows the classes of
        // the grade picked last.
        listView.setAdapter(new ClassAdapter(classList));
        final SubjectPopupWindow popupWindow = new SubjectPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View tempView = v.findViewById(R.id.lv_subject_content);
                int top = tempView.getTop();
                int bottom = tempView.getBottom();
                int left = tempView.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                // 若点击区域不在提示框，则dismiss
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left) {
                        popupWindow.dismiss();
                    }
                }

                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the point where a grade change takes effect: both grade_id and class_id
                // are written from the current picks before reloading.
                currentClass = classList.get(position);
                classText.setText(classList.get(position).name);
                statisticsInput.grade_id = currentGrade.id;
                statisticsInput.class_id = currentClass.id;
                loadStatistics();
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        popupWindow.showAsDropDown(findViewById(R.id.view_line));
    }

    /**
     * statistics for study condition
     */
    private void loadStatistics() {
        // subject_id is refreshed on every call, so a subject switch needs no other change to the
        // input.
        statisticsInput.subject_id = currentSubject.id;
        // The request runs on an IO thread and its result is delivered on the main thread so the
        // views can be updated. onError and onCompleted are empty, so a failed request leaves the
        // screen as it was.
        statisticsSubscription = ApiClient.getApiService().getClassStatistics(statisticsInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ClassStatisticsInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ClassStatisticsInfo classStatisticsInfo) {
                        // A retcode of 0 is handled as success; any other code is handled only if
                        // its message is the no-data string.
                        if (classStatisticsInfo.retcode == 0) {
                            weakPoints.clear();
                            // If data or its first entry's weakpoints is null, the list stays
                            // cleared and the tv_no_weak visibility is left as it was.
                            if (classStatisticsInfo.data != null && classStatisticsInfo.data.size() > 0 && classStatisticsInfo.data.get(0).weakpoints != null) {
                                List<ClassStatisticsInfo.WeakPoint> temp = classStatisticsInfo.data.get(0).weakpoints;
                                // An empty weakpoints list shows tv_no_weak; a non-empty one hides
                                // it and fills the shared list.
                                if (temp.size() == 0)
                                    findViewById(R.id.tv_no_weak).setVisibility(View.VISIBLE);
                                else {
                                    weakPoints.addAll(temp);
                                    findViewById(R.id.tv_no_weak).setVisibility(View.GONE);
                                }
                            }
                            // Called even when nothing was added, so a previous subject's weak
                            // points disappear from the list.
                            weakPointAdapter.notifyDataSetChanged();
                            // Only the first data entry is read; later entries are ignored.
                            if (classStatisticsInfo.data != null && classStatisticsInfo.data.size() > 0) {
                                histogramCorrect.setRate(1, classStatisticsInfo.data.get(0).rate_correct);
                                histogramSubmit.setRate(2, classStatisticsInfo.data.get(0).rate_submit);
                                histogramCheck.setRate(3, classStatisticsInfo.data.get(0).rate_check);
                                histogramRevise.setRate(4, classStatisticsInfo.data.get(0).rate_reviseret);
                            }
                        } else {
                            // The server message is compared with a local string resource; if they
                            // match it is shown as a toast and the weak-point list ends up empty.
                            if (getString(R.string.no_data_has).equals(classStatisticsInfo.msg)) {
                                ToastUtils.showToast(getApplicationContext(), classStatisticsInfo.msg);
                                weakPoints.clear();
                                weakPoints.addAll(weakPoints);
                                weakPointAdapter.notifyDataSetChanged();

                                // Each histogram gets -1 in place of a rate when the server
                                // reports no data.
                                histogramCorrect.setRate(1, -1d);
                                histogramSubmit.setRate(2, -1d);
                                histogramCheck.setRate(3, -1d);
                                histogramRevise.setRate(4, -1d);
                            }
                        }
                    }
                });
    }

    /**
     * adapter for weak point
     */
    private class WeakPointAdapter extends BaseAdapter {

        /**
         * This is the same list object as the activity's weakPoints, so changes made there appear
         * after notifyDataSetChanged.
         */
        private List<ClassStatisticsInfo.WeakPoint> points;

        public WeakPointAdapter(List<ClassStatisticsInfo.WeakPoint> points) {
            this.points = points;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return points == null ? 0 : points.size();
        }

        @Override
        public Object getItem(int position) {
            return points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            WeakPointViewHolder holder;
            // Row views are reused: a new row is inflated and its holder stored as the tag only
            // when no view is recycled.
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_learn_condition, null);
                holder = new WeakPointViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (WeakPointViewHolder) view.getTag();
            }

            // A null entry leaves the recycled row showing whatever it held before.
            ClassStatisticsInfo.WeakPoint point = points.get(position);
            if (point != null) {
                holder.nameView.setText(point.name);
                // The count column shows wrong_avg passed through StatisticsPrefs.formatRate.
                holder.countView.setText(StatisticsPrefs.formatRate(point.wrong_avg));
            }

            return view;
        }

        private class WeakPointViewHolder {
            private TextView nameView, countView;

            public WeakPointViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_know_name);
                countView = (TextView) view.findViewById(R.id.tv_know_count);
            }
        }
    }

    /**
     * adapter for class
     */
    private class ClassAdapter extends BaseAdapter {

        /**
         * Refers to the activity's classList, which may be refilled by a later grade pick.
         */
        private List<SchoolInfo.ClassItem> items;

        public ClassAdapter(List<SchoolInfo.ClassItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ClassViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_grade, null);
                holder = new ClassViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ClassViewHolder) view.getTag();
            }
            SchoolInfo.ClassItem item = items.get(position);
            if (item != null) {
                holder.gradeNameView.setText(item.name);
                // Rows are colored by comparing ids with currentClass; after a grade change
                // currentClass still belongs to the previous grade, so a row is highlighted only
                // if its id matches that class.
                if (currentClass != null) {
                    holder.gradeNameView.setTextColor(getResources().getColor(
                            currentClass.id == item.id ? R.color.text_bottom_bar : R.color.color_66));
                }
            }
            return view;
        }

        private class ClassViewHolder {
            private TextView gradeNameView;

            public ClassViewHolder(View view) {
                gradeNameView = (TextView) view.findViewById(R.id.tv_grade_name);
            }
        }
    }
}
