/*
 * Shows the shared lessons of one subject as a two-column pull-to-refresh grid. A three-column
 * top-teacher grid and an inline sort/filter bar sit above it, and a copy of the bar is pinned
 * over the list once it scrolls. initArgs builds the shared request shareLessonInput from
 * preferences and the bundle; initViews reads it, so it relies on initArgs having run, then wires
 * the views and starts both network loads. Every later action (sort tabs, pull down, pull up,
 * filter result) changes that request and pageNumber, then calls loadLessons. isUp true makes the
 * adapter replace its list; false makes it append, and on failure rollBackPage undoes the page
 * step.
 */
package edu.evbetra.parents.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.trello.rxlifecycle.android.FragmentEvent;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.parents.activity.KeyWordsSearchLessonActivity;
import edu.evbetra.parents.activity.LessonChapterSelectActivity;
import edu.evbetra.parents.activity.OneTopTeacherActivity;
import edu.evbetra.parents.activity.ShareLessonDetailActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchShareLessonInput;
import edu.evbetra.parents.model.FetchTopLessonInput;
import edu.evbetra.parents.model.ParentShareLessonInfo;
import edu.evbetra.parents.model.YjLessonTopThreeInfo;
import edu.evbetra.parents.view.dialog.HeaderGridView;
import edu.evbetra.parents.view.dialog.PullHeaderGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubjectLessonFragment extends BaseFragment2 implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Request code for the chapter filter screen; onActivityResult only accepts results carrying
     * it.
     */
    public static int REQUEST_LESSON_FILTER = 0x65;
    /**
     * Values sent as order_type; updateOrderColors compares against ORDER_BY_CREATE_TIME to decide
     * which tab is highlighted.
     */
    public static String ORDER_BY_WATCH_COUNT = "watchcount";
    public static String ORDER_BY_CREATE_TIME = "create_time";
    /**
     * One-based page index, copied into shareLessonInput.page each time it changes so the request
     * and this counter agree.
     */
    private int pageNumber = 1;
    private View hoverView;
    private InnerGridView topTeacherGrid;
    private TeacherAdapter teacherAdapter;
    private LessonAdapter lessonAdapter;
    private PullHeaderGridView lessonListView;
    /**
     * Request state shared by every load; it is replaced wholesale when the filter screen returns
     * a result.
     */
    private FetchShareLessonInput shareLessonInput;
    private View lineGrasp;
    private View filterView;
    private float screenDensity;
    private HeaderGridView headerGridView;
    /**
     * Pinned bar in the fragment layout, distinct from the bar inflated as a grid header; onScroll
     * toggles it.
     */
    private View hoverFilterBar;
    private long subjectId;
    private EditText searchInput;
    private TextView publishTimeTab;
    private TextView watchNumTab;
    private TextView hoverPublishTimeTab;
    private TextView hoverWatchNumTab;
    private int childCid;
    private String childName;
    private long studentUid;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_subject_lesson;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        subjectId = bundle.getLong("subject_id");
        // Built only when null, so a request already set, including one returned by the filter
        // screen, survives a later initArgs call.
        if (shareLessonInput == null) {
            shareLessonInput = new FetchShareLessonInput();
            // Grade, volume and version come from preferences, and the subject comes from the
            // bundle; sorting starts by watch count.
            fillPreferences(shareLessonInput);
            shareLessonInput.subjectid = subjectId;
            shareLessonInput.order_type = ORDER_BY_WATCH_COUNT;
            shareLessonInput.page = pageNumber;
        }
        childCid = bundle.getInt("child_cid");
        studentUid = bundle.getLong("student_uid");
        childName = bundle.getString("child_name");
        screenDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {

        searchInput = (EditText) rootView.findViewById(R.id.search_lesson);

        // IME search actions arrive with a null event, while a hardware Enter arrives as an event,
        // so both paths are checked. Down only, so one key press opens search once.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                openSearch(searchInput.getText().toString().trim());
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        });

        publishTimeTab = (TextView) rootView.findViewById(R.id.publish_time_root);
        publishTimeTab.setOnClickListener(this);

        watchNumTab = (TextView) rootView.findViewById(R.id.watch_num_root);
        watchNumTab.setOnClickListener(this);

        hoverView = rootView.findViewById(R.id.hover_view);
        hoverView.setOnClickListener(this);

        // Both adapters start empty and are filled by the asynchronous loads.
        teacherAdapter = new TeacherAdapter(getActivity(), new ArrayList<>());

        lessonAdapter = new LessonAdapter(getActivity(), new ArrayList<>());
        lessonListView = (PullHeaderGridView) rootView.findViewById(R.id.lesson_list_view);

        hoverFilterBar = rootView.findViewById(R.id.view_hover);
        lineGrasp = rootView.findViewById(R.id.line_grasp);

        // BOTH enables pull down (reload page 1) and pull up (next page), routed to
        // onPullDownToRefresh and onPullUpToRefresh.
        lessonListView.setMode(PullToRefreshBase.Mode.BOTH);
        headerGridView = lessonListView.getRefreshableView();
        headerGridView.setNumColumns(2);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_for_subject_lesson, null);
        topTeacherGrid = (InnerGridView) header.findViewById(R.id.view_top_teacher);
        topTeacherGrid.setNumColumns(3);
        topTeacherGrid.setAdapter(teacherAdapter);

        loadTopTeachers(subjectId);

        topTeacherGrid.setOnItemClickListener((parent, view, position, id) -> {
            // getItem returns an empty Teachers rather than null for the positions it
            // range-checks, so this cast gets an object.
            YjLessonTopThreeInfo.Teachers oneData = (YjLessonTopThreeInfo.Teachers) (parent.getAdapter().getItem(position));
            if (oneData != null) {
                Intent intent = new Intent(getActivity(), OneTopTeacherActivity.class);
                intent.putExtra("teacher_uid", oneData.user_id);
                intent.putExtra("teacher_name", oneData.realname);
                intent.putExtra("subject_name", oneData.subject_name);
                intent.putExtra("avatar_url", oneData.avatar_url);
                intent.putExtra("school_name", oneData.schoolname);
                intent.putExtra("child_cid", childCid);
                intent.putExtra("child_name", childName);
                startActivity(intent);
            }
        });
        // Teacher grid is added first and the filter bar second; onItemClick and onScroll rely on
        // these two headers coming before the lessons.
        headerGridView.addHeaderView(header);

        //hoverView部分
        View hoverFilter = LayoutInflater.from(getActivity()).inflate(R.layout.item_for_hover_view, null);

        filterView = hoverFilter.findViewById(R.id.view_filter);
        hoverPublishTimeTab = (TextView) hoverFilter.findViewById(R.id.publish_time);
        hoverPublishTimeTab.setOnClickListener(this);

        hoverWatchNumTab = (TextView) hoverFilter.findViewById(R.id.watch_num);
        hoverWatchNumTab.setOnClickListener(this);

        filterView.setOnClickListener(this);
        headerGridView.addHeaderView(hoverFilter);

        lessonListView.setAdapter(lessonAdapter);
        lessonListView.setOnItemClickListener(this);
        lessonListView.setOnScrollListener(this);
        lessonListView.setOnRefreshListener(this);

        // First load uses isUp false; since pageNumber is 1, a failure leaves the page unchanged.
        loadLessons(shareLessonInput, false);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Fetches the top-three teachers for the subject on an IO thread and delivers them on the main
     * thread. bindUntilEvent ends the subscription at fragment DESTROY, so late results do not
     * touch destroyed views.
     */
    private void loadTopTeachers(long subject_id) {
        FetchTopLessonInput input = new FetchTopLessonInput();
        input.subject_id = subject_id;
        WebService.get().getLessonTopThree(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Subscriber() {
                    // A nonzero retcode only shows a toast; the teachers are still passed on, and
                    // addTeachers ignores a null list.
                    public void applyTopTeachers(YjLessonTopThreeInfo data) {
                        if (data.retcode != 0) {
                            ToastUtils.showToast(getActivity(), "获取前三甲失败");
                        }
                        teacherAdapter.addTeachers(data.teachers);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Failures are dropped, so the teacher grid simply stays as it was.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber is raw, so each emission is cast to the expected response
                        // type here.
                        applyTopTeachers((YjLessonTopThreeInfo) o);
                    }
                });
    }

    /**
     * Each preference is stored twice: as the plain string and wrapped by toJsonArray as a
     * one-element JSON array. A missing preference gives "" in both forms.
     */
    private void fillPreferences(FetchShareLessonInput input) {
        String gradeId = PreferencesUtils.getString(getActivity().getApplicationContext(), "grade_id", "");
        String vodId = PreferencesUtils.getString(getActivity().getApplicationContext(), "vol_id", "");
        String versionId = PreferencesUtils.getString(getActivity().getApplicationContext(), "version_id", "");
        input.grade_id = gradeId;
        input.ver_id = versionId;
        input.vol_id = vodId;
        input.gradeid = toJsonArray(gradeId);
        input.textbookvolid = toJsonArray(vodId);
        input.textbookverid = toJsonArray(versionId);
    }

    /**
     * Shows the loading dialog and fetches one page of lessons. On success the adapter replaces
     * (isUp) or appends the list; on error the page step is undone. Both paths hide the loading
     * indicator and end the pull-to-refresh animation.
     */
    private void loadLessons(FetchShareLessonInput requestData, final boolean isUp) {
        showDialog();
        WebService.get().getShareLessonSummary(requestData.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Subscriber() {
                    public void applyLessons(ParentShareLessonInfo data) {
                        hideLoading();
                        if (data.retcode != 0) {
                            ToastUtils.showToast(getActivity(), R.string.fetch_failed);
                            // The page is rolled back on a bad retcode, yet the returned list is
                            // still applied; updateLessons does nothing when it is null.
                            rollBackPage(isUp);
                        }
                        lessonAdapter.updateLessons(data.lesson_list, isUp);
                        // Ends the pull spinner; without this the list stays in its refreshing
                        // state.
                        lessonListView.onRefreshComplete();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same cleanup as the success path, so a failed pull does not leave the
                        // spinner or dialog showing.
                        rollBackPage(isUp);
                        hideLoading();
                        lessonListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(Object o) {
                        applyLessons((ParentShareLessonInfo) o);
                    }
                });
    }


    /**
     * Undoes the increment from onPullUpToRefresh after a failed append. For example, a failed
     * load of page 3 sets pageNumber and the request back to 2, so the next pull asks for 3 again.
     * Replacing loads and page 1 are left alone.
     */
    private void rollBackPage(boolean isUp) {
        if (!isUp && pageNumber > 1) {
            pageNumber -= 1;
            shareLessonInput.page = pageNumber;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LESSON_FILTER && resultCode == Activity.RESULT_OK) {
            // The filter screen returns its own edited copy of the request, which becomes the
            // shared request from here on.
            shareLessonInput = (FetchShareLessonInput) data.getSerializableExtra("FORWARD_DATA");
            // A returned page other than 1 is reset to 1 and count becomes 1 * 20 = 20. When the
            // page is already 1, count is kept as returned.
            if (shareLessonInput.page != 1) {
                pageNumber = 1;
                shareLessonInput.page = pageNumber;
                shareLessonInput.count = pageNumber * 20;
            }
            // isUp true so the filtered results replace the current list instead of being
            // appended.
            loadLessons(shareLessonInput, true);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // Each tab exists twice, once in the layout (…_root) and once in the header bar, so
            // both ids share one handler. Changing the sort restarts at page 1, replaces the list
            // and recolors both bars.
            case R.id.publish_time:
            case R.id.publish_time_root:
                shareLessonInput.order_type = ORDER_BY_CREATE_TIME;
                pageNumber = 1;
                shareLessonInput.page = pageNumber;
                loadLessons(shareLessonInput, true);
                updateOrderColors();
                break;

            case R.id.watch_num:
            case R.id.watch_num_root:
                shareLessonInput.order_type = ORDER_BY_WATCH_COUNT;
                pageNumber = 1;
                shareLessonInput.page = pageNumber;
                loadLessons(shareLessonInput, true);
                updateOrderColors();
                break;

            // The pinned and header filter bars both open the chapter filter screen. They pass the
            // current request so it can be edited and sent back to onActivityResult.
            case R.id.hover_view:
            case R.id.view_filter:
                Intent intent = new Intent(getActivity(), LessonChapterSelectActivity.class);
                intent.putExtra("student_uid", studentUid);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("FORWARD_DATA", shareLessonInput);

                startActivityForResult(intent, REQUEST_LESSON_FILTER);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has two columns and two header views, so positions 0 to 3 are treated as header
        // cells and ignored. Lessons start at position 4.
        if (position >= 4) {
            ParentShareLessonInfo.Lesson lesson = (ParentShareLessonInfo.Lesson) parent.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), ShareLessonDetailActivity.class);
            intent.putExtra("lesson_id", lesson.id);
            intent.putExtra("teacher_name", lesson.teacher_name);
            intent.putExtra("teacher_avatar", lesson.avatar_url);
            intent.putExtra("school_name", lesson.school_name);
            intent.putExtra("lesson_name", lesson.name);
            intent.putExtra("create_time", lesson.create_time);
            intent.putExtra("watch_count", lesson.watchcount);
            intent.putExtra("subject_id", lesson.subjectid);
            intent.putExtra("child_cid", childCid);
            intent.putExtra("child_name", childName);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull down always reloads from page 1 and replaces the list.
        pageNumber = 1;
        shareLessonInput.page = pageNumber;
        loadLessons(shareLessonInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull up advances the page before loading and appends. If the load fails, rollBackPage
        // restores the previous page.
        pageNumber += 1;
        shareLessonInput.page = pageNumber;
        loadLessons(shareLessonInput, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The pinned bar and line appear once the first visible position is 2 or more, with the
        // header filter bar scrolled away. INVISIBLE instead of GONE keeps their space, so the
        // layout does not jump.
        hoverFilterBar.setVisibility(firstVisibleItem >= 2 ? View.VISIBLE : View.INVISIBLE);
        lineGrasp.setVisibility(firstVisibleItem >= 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Wraps a non-empty value in quotes and brackets: "5" becomes ["5"]. Null or empty input gives
     * "". The value is inserted as is, without escaping.
     */
    private String toJsonArray(String inputStr) {
        String outPutStr = "";
        if (TextUtils.isEmpty(inputStr)) {
            outPutStr = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("\"").append(inputStr).append("\"");
            sb.append("]");
            outPutStr = sb.toString();
        }
        return outPutStr;
    }

    /**
     * Maps ranks 0, 1 and 2 to the first, second and third place icons. Any other rank returns 0,
     * which the caller treats as "no icon".
     */
    private int iconResForRank(int rankType) {
        int imgRes = 0;
        switch (rankType) {
            case 0:
                imgRes = R.drawable.top_first_icon;
                break;

            case 1:
                imgRes = R.drawable.top_second_icon;
                break;

            case 2:
                imgRes = R.drawable.top_third_icon;
                break;

            default:
                break;
        }
        return imgRes;
    }

    /**
     * Empty or blank input, already trimmed by the caller, only shows a toast. Otherwise it opens
     * keyword search with the child, subject and student context.
     */
    private void openSearch(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            ToastUtils.showToast(getActivity(), R.string.search_key_not_allow_empty);
        } else {
            Intent intent = new Intent(getActivity(), KeyWordsSearchLessonActivity.class);
            intent.putExtra("key_words", searchKey);
            intent.putExtra("child_cid", childCid);
            intent.putExtra("child_name", childName);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("student_uid", studentUid);
            startActivity(intent);
        }
    }

    /**
     * Highlights the active sort in both the header bar and the pinned bar and grays the other.
     * Any order_type other than create time counts as watch-count order.
     */
    private void updateOrderColors() {
        if (shareLessonInput.order_type.equals(ORDER_BY_CREATE_TIME)) {
            hoverPublishTimeTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.yjyx_green));
            publishTimeTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.yjyx_green));

            hoverWatchNumTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.parent_no_check_gray));
            watchNumTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.parent_no_check_gray));
        } else {
            hoverWatchNumTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.yjyx_green));
            watchNumTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.yjyx_green));

            hoverPublishTimeTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.parent_no_check_gray));
            publishTimeTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.parent_no_check_gray));
        }
    }

    /**
     * Backs the top-teacher grid. Its list starts empty and only grows through addTeachers.
     */
    private class TeacherAdapter extends BaseAdapter {
        private Context context;
        private List<YjLessonTopThreeInfo.Teachers> teachers;

        private TeacherAdapter(Context context, List<YjLessonTopThreeInfo.Teachers> teachers) {
            this.context = context;
            this.teachers = teachers;
        }

        /**
         * Appends rather than replaces; loadTopTeachers is only called from initViews.
         */
        private void addTeachers(List<YjLessonTopThreeInfo.Teachers> teachers) {
            if (teachers != null) {
                this.teachers.addAll(teachers);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return teachers == null ? 0 : teachers.size();
        }

        @Override
        public Object getItem(int position) {
            // Falls back to an empty Teachers for a null list and for the out-of-range positions
            // it checks.
            return teachers == null || position > teachers.size() || position < 0 ? new YjLessonTopThreeInfo.Teachers() : teachers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeacherHolder holder;
            // Holder pattern: the child views are looked up once per inflated row and reused
            // through the view tag when the grid recycles the row.
            if (convertView == null) {
                holder = new TeacherHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_header_subject, null);
                holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.teacher_icon);
                holder.backgroundView = convertView.findViewById(R.id.view_bg);
                holder.nameView = (TextView) convertView.findViewById(R.id.teacher_name);
                holder.topRankIcon = (ImageView) convertView.findViewById(R.id.iv_top);
                convertView.setTag(holder);
            } else {
                holder = (TeacherHolder) convertView.getTag();
            }

            // Reads the list directly, not through getItem, so position must be within getCount.
            YjLessonTopThreeInfo.Teachers oneData = teachers.get(position);
            if (oneData != null) {
                if (!TextUtils.isEmpty(oneData.avatar_url)) {
                    holder.avatarView.setImageURI(Uri.parse(oneData.avatar_url));
                }

                if (!TextUtils.isEmpty(oneData.realname)) {
                    holder.nameView.setText(oneData.realname);
                }

                // Only the first three cells get a rank badge; position doubles as the rank passed
                // to iconResForRank.
                if (holder.topRankIcon != null && position < 3) {
                    int imgRes = iconResForRank(position);
                    if (imgRes != 0) {
                        holder.topRankIcon.setImageResource(imgRes);
                    }
                }
            }
            return convertView;
        }

        private class TeacherHolder {
            public SimpleDraweeView avatarView;
            public View backgroundView;
            public TextView nameView;
            public ImageView topRankIcon;
        }
    }

    /**
     * Backs the lesson grid. updateLessons replaces its contents on refresh-style loads and
     * appends on paging loads.
     */
    private class LessonAdapter extends BaseAdapter {
        private Context context;
        private List<ParentShareLessonInfo.Lesson> lessons;

        public LessonAdapter(Context context, List<ParentShareLessonInfo.Lesson> lessons) {
            this.context = context;
            this.lessons = lessons;
        }

        public void updateLessons(List<ParentShareLessonInfo.Lesson> lesson_list, boolean isUp) {
            // A null list, e.g. from a failed response, leaves the current contents and skips
            // notifyDataSetChanged.
            if (lesson_list != null) {
                if (isUp) {
                    lessons.clear();
                    lessons.addAll(lesson_list);
                } else {
                    lessons.addAll(lesson_list);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return lessons == null ? 0 : lessons.size();
        }

        @Override
        public Object getItem(int position) {
            // Same fallback as TeacherAdapter.getItem: an empty Lesson for a null list or the
            // out-of-range positions checked.
            return lessons == null || position < 0 || position > lessons.size() ? new ParentShareLessonInfo.Lesson() : lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LessonHolder holder;
            if (convertView == null) {
                holder = new LessonHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_video_default, null);
                holder.publishTimeView = (TextView) convertView.findViewById(R.id.tv_publish_time);
                holder.subjectNameView = (TextView) convertView.findViewById(R.id.item_resource_subject_name);
                holder.teacherNameView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
                holder.userCountView = (TextView) convertView.findViewById(R.id.tv_user_count);
                convertView.setTag(holder);
            } else {
                holder = (LessonHolder) convertView.getTag();
            }

            ParentShareLessonInfo.Lesson item = lessons.get(position);
            if (item != null) {
                holder.teacherNameView.setText(item.teacher_name);
                holder.subjectNameView.setText(item.name);
                holder.userCountView.setText(getString(R.string.parent_lesson_watch_count, item.watchcount));

                // create_time comes in ISO form with a 'T' separator, with or without
                // milliseconds. It is shown as date and time separated by a space, with no
                // fraction.
                SimpleDateFormat formatSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                SimpleDateFormat formatSourceNoDot = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat formatTarget = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String publishTime = null;
                // A dot marks the milliseconds variant, which decides which parser is used; each
                // parser expects exactly its own form.
                if (item.create_time.contains(".")) {
                    try {
                        publishTime = formatTarget.format(formatSource.parse(item.create_time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        publishTime = formatTarget.format(formatSourceNoDot.parse(item.create_time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // If parsing failed, publishTime is still null and the row shows no time.
                holder.publishTimeView.setText(publishTime);
            }
            return convertView;
        }

        private class LessonHolder {
            public TextView publishTimeView;
            public TextView subjectNameView;
            public TextView teacherNameView;
            public TextView userCountView;
        }
    }
}
