/*
 * Lists shared lessons matching a keyword in a two-column pull-to-refresh grid. The lessons can be
 * ordered by watch count or publish time and narrowed through a chapter screen. initData builds
 * the FetchShareLessonInput query from intent extras; setContentView and setHeader read that query
 * and keyWords, so initData must run before them. Every load goes through loadLessons, which sends
 * the query map and either replaces the grid or appends a page. pageNo and shareInput.page are
 * always changed together, and rollBackPage winds them back when an appending load fails.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchShareLessonInput;
import edu.evbetra.parents.model.ParentShareLessonInfo;
import edu.evbetra.parents.view.dialog.HeaderGridView;
import edu.evbetra.parents.view.dialog.PullHeaderGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 根据关键字搜索课程列表
 */
public class KeyWordsSearchLessonActivity extends BaseActivity2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Request code for the chapter screen; onActivityResult only accepts results carrying it.
     */
    private static int REQUEST_CODE = 101;
    /**
     * Values sent as search_type and order_type in the lesson query.
     */
    private static String SEARCH_KEY_TYPE = "search_key";
    private static String ORDER_WATCH_COUNT = "watchcount";
    private static String ORDER_CREATE_TIME = "create_time";

    private LessonAdapter lessonAdapter;
    private TextView publishTimeView, watchNumView;
    private PullHeaderGridView lessonListView;
    private int childCid;
    private String childName;
    private HeaderGridView gridView;

    /**
     * One-based page of the current query, copied into shareInput.page before each request.
     */
    private int pageNo = 1;
    private long subjectId;
    private long studentUid;
    private String keyWords;
    /**
     * The query sent on every load; ordering and paging change this object, and the chapter
     * screen's result replaces it.
     */
    private FetchShareLessonInput shareInput;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_keywords_search_lesson;
    }

    @Override
    protected void setContentView() {
        // 按发布时间
        publishTimeView = (TextView) findViewById(R.id.publish_time_root);
        publishTimeView.setOnClickListener(this);

        // 按观看次数
        watchNumView  = (TextView) findViewById(R.id.watch_num_root);
        watchNumView.setOnClickListener(this);

        // 章节选择悬浮按钮
        findViewById(R.id.hover_view).setOnClickListener(this);

        lessonListView = (PullHeaderGridView) findViewById(R.id.lesson_list_view);
        gridView = lessonListView.getRefreshableView();
        // Mode.BOTH enables pull-down (reload page 1) and pull-up (next page), handled by the
        // OnRefreshListener2 callbacks.
        gridView.setNumColumns(2);
        lessonListView.setMode(PullToRefreshBase.Mode.BOTH);
        lessonListView.setOnItemClickListener(this);
        lessonListView.setOnRefreshListener(this);

        // Starts with an empty mutable list that appendLessons later fills or clears.
        lessonAdapter = new LessonAdapter(this, new ArrayList<ParentShareLessonInfo.Lesson>());
        lessonListView.setAdapter(lessonAdapter);

        // The first load appends to an empty list, which gives the same result as a refresh.
        loadLessons(shareInput, false);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        TextView tvRight = (TextView)findViewById(R.id.parent_title_content);
        // The title shows the search keywords, so keyWords must already have been read from the
        // intent.
        tvRight.setText(keyWords);

        ImageView ivLeft = (ImageView)findViewById(R.id.parent_title_back_img);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Missing extras fall back to 0 or null; the child's id and name are only forwarded to the
        // lesson detail screen.
        childCid = getIntent().getIntExtra("child_cid", 0);
        childName = getIntent().getStringExtra("child_name");
        keyWords = getIntent().getStringExtra("key_words");
        subjectId = getIntent().getLongExtra("subject_id", 0);
        studentUid = getIntent().getLongExtra("student_uid", 0);

        shareInput = new FetchShareLessonInput();
        shareInput.subjectid = subjectId;
        shareInput.search_type = SEARCH_KEY_TYPE;
        shareInput.search_key = keyWords;
        // A new search starts on page 1, ordered by watch count.
        shareInput.order_type = ORDER_WATCH_COUNT;
        shareInput.page = pageNo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelling the chapter screen, or any other request code, leaves the current list and
        // query untouched.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            // The chapter screen returns a whole new query. It replaces the list from page 1
            // rather than appending to it.
            shareInput = (FetchShareLessonInput)data.getSerializableExtra("FORWARD_DATA");
            pageNo = 1;
            shareInput.page = pageNo;
            loadLessons(shareInput, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_time_root:
                // Changing the order restarts from page 1 and replaces the list, then
                // updateOrderTabs recolors the tabs from the new order_type.
                shareInput.order_type = ORDER_CREATE_TIME;
                pageNo = 1;
                shareInput.page = pageNo;
                loadLessons(shareInput, true);
                updateOrderTabs();
                break;

            case R.id.watch_num_root:
                shareInput.order_type = ORDER_WATCH_COUNT;
                pageNo = 1;
                shareInput.page = pageNo;
                loadLessons(shareInput, true);
                updateOrderTabs();
                break;

            case R.id.hover_view:
                Intent intent = new Intent(KeyWordsSearchLessonActivity.this, LessonChapterSelectActivity.class);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("student_uid", studentUid);
                // The chapter screen starts from the current query; whatever it returns under the
                // same key replaces shareInput.
                intent.putExtra("FORWARD_DATA",shareInput);
                startActivityForResult(intent,REQUEST_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ParentShareLessonInfo.Lesson lesson = (ParentShareLessonInfo.Lesson)parent.getAdapter().getItem(position);
        if(lesson != null){
            Intent intent = new Intent(KeyWordsSearchLessonActivity.this,
                    ShareLessonDetailActivity.class);
            intent.putExtra("lesson_id", lesson.id);
            intent.putExtra("subject_id", lesson.subjectid);
            intent.putExtra("teacher_name", lesson.teacher_name);
            intent.putExtra("school_name", lesson.school_name);
            intent.putExtra("teacher_avatar", lesson.avatar_url);
            intent.putExtra("lesson_name", lesson.name);
            intent.putExtra("create_time", lesson.create_time);
            intent.putExtra("watch_count", lesson.watchcount);
            // Besides the lesson's own fields, the child's id and name from this screen's intent
            // are passed on.
            intent.putExtra("child_cid", childCid);
            intent.putExtra("child_name", childName);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always reloads page 1 and replaces the list.
        pageNo = 1;
        shareInput.page = pageNo;
        loadLessons(shareInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up requests the next page and appends it; if that load fails, rollBackPage undoes
        // this increment.
        pageNo++;
        shareInput.page = pageNo;
        loadLessons(shareInput, false);
    }

    private void updateOrderTabs(){
        // Only create_time highlights the publish-time tab; any other order_type highlights the
        // watch-count tab.
        if(shareInput.order_type.equals(ORDER_CREATE_TIME)){
            publishTimeView.setTextColor(ContextCompat.getColor(this, R.color.yjyx_green));
            watchNumView.setTextColor(ContextCompat.getColor(this, R.color.parent_no_check_gray));
        }else{
            watchNumView.setTextColor(ContextCompat.getColor(this, R.color.yjyx_green));
            publishTimeView.setTextColor(ContextCompat.getColor(this, R.color.parent_no_check_gray));
        }
    }

    /**
     * Shows a progress dialog, runs the request on the io scheduler and handles the reply on the
     * main thread. Both success and error dismiss the dialog and end the pull indicator with
     * onRefreshComplete.
     */
    private void loadLessons(FetchShareLessonInput input, final boolean refresh){
        showProgressDialog(R.string.loading);
        WebService.get().getShareLessonSummary(input.toMap())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentShareLessonInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        rollBackPage(refresh);
                        dismissProgressDialog();
                        lessonListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(ParentShareLessonInfo shareLessonInfo) {
                        dismissProgressDialog();
                        // A non-zero retcode shows a toast and rolls back the page. The reply's
                        // lesson_list is still handed to the adapter, which ignores a null list.
                        if(shareLessonInfo.retcode != 0){
                            ToastUtils.showToast(getApplicationContext(),R.string.fetch_failed);
                            rollBackPage(refresh);
                        }
                        lessonAdapter.appendLessons(shareLessonInfo.lesson_list, refresh);
                        lessonListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Only appending loads past page 1 are undone. For example, a failed load of page 3 sets
     * pageNo back to 2, so the next pull-up asks for page 3 again. Refreshes stay on page 1.
     */
    private void rollBackPage(boolean refresh) {
        if (!refresh && pageNo > 1) {
            pageNo--;
            shareInput.page = pageNo;
        }
    }

    private class LessonAdapter extends BaseAdapter {

        private Context context;
        private List<ParentShareLessonInfo.Lesson> lessons;

        public LessonAdapter(Context context, List<ParentShareLessonInfo.Lesson> lessons){
            this.context = context;
            this.lessons = lessons;
        }

        /**
         * isFresh replaces the contents; otherwise the new lessons are added at the end. A null
         * list changes nothing and triggers no redraw.
         */
        public void appendLessons(List<ParentShareLessonInfo.Lesson> lessons, boolean isFresh){
            if(lessons != null){
                if(isFresh){
                    this.lessons.clear();
                    this.lessons.addAll(lessons);
                }else{
                    this.lessons.addAll(lessons);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return lessons == null? 0: lessons.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions or a null list give an empty Lesson instead of null.
            if(lessons == null || position < 0 || position >= lessons.size()){
                return new ParentShareLessonInfo.Lesson();
            }
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LessonViewHolder lessonViewHolder;
            // Item views are recycled; the holder stored as the view's tag saves repeated
            // findViewById lookups.
            if(convertView == null) {
                lessonViewHolder = new LessonViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_video_default,null);
                lessonViewHolder.timeView= (TextView) convertView.findViewById(R.id.tv_publish_time);
                lessonViewHolder.subjectView = (TextView)convertView.findViewById(R.id.item_resource_subject_name);
                lessonViewHolder.teacherView = (TextView)convertView.findViewById(R.id.tv_teacher_name);
                lessonViewHolder.countView = (TextView)convertView.findViewById(R.id.tv_user_count);
                convertView.setTag(lessonViewHolder);
            }else{
                lessonViewHolder= (LessonViewHolder) convertView.getTag();
            }
            ParentShareLessonInfo.Lesson lesson = lessons.get(position);
            if(lesson != null){
                lessonViewHolder.teacherView.setText(lesson.teacher_name);
                lessonViewHolder.subjectView.setText(lesson.name);
                lessonViewHolder.countView.setText(getString(R.string.parent_lesson_watch_count,lesson.watchcount));
                // create_time is text with a T separator, and it carries milliseconds when it
                // contains a dot. Either form is parsed with the matching pattern and shown as
                // yyyy-MM-dd HH:mm:ss. If parsing fails, timeStr stays null and the time text is
                // set to null.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                String timeStr = null;
                if(lesson.create_time.contains(".")){
                    try {
                        date = simpleDateFormat.parse(lesson.create_time);
                        timeStr = simpleDateFormat3.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        date = simpleDateFormat2.parse(lesson.create_time);
                        timeStr = simpleDateFormat3.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                lessonViewHolder.timeView.setText(timeStr);
            }
            return convertView;
        }

        private class LessonViewHolder {
            public TextView timeView;
            public TextView subjectView;
            public TextView teacherView;
            public TextView countView;
        }
    }
}
