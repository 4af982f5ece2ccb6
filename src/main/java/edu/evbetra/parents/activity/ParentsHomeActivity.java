/*
 * Builds the parent home screen: a notice banner and shortcut header above a pull-to-refresh list
 * of the selected child's activity tracks, with a popup for switching between bound children.
 * initData picks the first bound child and seeds the banner with one default image. setContentView
 * then inflates the views, wires the banner and starts the track, notice and subject requests,
 * whose results are delivered on the main thread. The selected child lives in currentChild and is
 * saved as JSON in preferences when chosen; onResume re-checks it against the parent's child list
 * and reloads its tracks. Tapping a track decodes its JSON payload and opens a task screen.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.trello.rxlifecycle.android.ActivityEvent;

import edu.evbetra.ParentsApplication;
import edu.evbetra.R;
import edu.evbetra.library.utils.PreferenceUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse.Children;
import edu.evbetra.parents.api.ParentApi;
import edu.evbetra.parents.model.FetchAllChildUncheckedTaskInput;
import edu.evbetra.parents.model.QueryChildTrackInput;
import edu.evbetra.parents.model.SubjectInfo;
import edu.evbetra.parents.model.TrackInfo;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.student.model.NoticeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 家长APP-家庭主界面
 */
public class ParentsHomeActivity extends BaseActivity2 implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2 {

    private TextView childNameText;
    private TextView selectedChildNameText;
    private ConvenientBanner noticeBanner;
    private PopupWindow childSelectPopup;
    /**
     * Floating copy of the child selector, shown by onScroll once the list has scrolled past its
     * leading header rows so switching children stays reachable.
     */
    private View childrenSelectView;
    private PullToRefreshListView trackListView;
    private TrackAdapter trackAdapter;
    /**
     * Child whose data the screen shows; null when no child was bound at start-up, and replaced by
     * an empty Children in onResume when the list is empty. loadChildTrack reads its cuid, so it
     * must be set before any track load.
     */
    private Children currentChild;
    /**
     * Banner pages; this same list instance is handed to the banner in setupBanner, so loadNotices
     * replaces its contents in place and then notifies the banner.
     */
    private List<NoticeInfo.NoticeItem> notices;
    private View headerView;
    private FetchAllChildUncheckedTaskInput taskInput;
    /**
     * Read once from the guide_lesson preference; 0 means the first-run popup has not been
     * scheduled yet.
     */
    private int guideLessonStep;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_home_v2;
    }

    @Override
    protected void initData() {
        taskInput = new FetchAllChildUncheckedTaskInput();
        guideLessonStep = PreferenceUtils.getInt(this, "guide_lesson", 0);
        // 将孩子列表中的第一个孩子作为当前孩子并保存
        if (MainConstants.getParentInfo().getChildren().size() > 0) {
            currentChild = MainConstants.getParentInfo().getChildren().get(0);
            // Persisted as JSON through saveSelectedChild, so the selection is kept in preferences
            // under KEY_CURRENT_CHILD.
            saveSelectedChild(currentChild);
        } else {
            currentChild = null;
            // 家长暂无孩子，清除sp中保存的孩子信息
            PreferenceUtils.putString(this, PreferenceUtils.KEY_CURRENT_CHILD, "");
        }
        notices = new ArrayList<NoticeInfo.NoticeItem>();
        // 默认轮播图
        NoticeInfo.NoticeItem defaultItem = new NoticeInfo.NoticeItem();
        defaultItem.img = "res://" + getPackageName() + "/2131230967";
        defaultItem.type = 2;
        notices.add(defaultItem);
    }

    @Override
    protected void setHeader() {
    }

    @Override
    protected void setContentView() {
        // initViews must run before setupBanner, which looks up the banner inside the headerView
        // created there.
        initViews();
        setupBanner();
        // 只有家长绑定过孩子，才可以加载以下数据
        if (currentChild != null) {
            selectedChildNameText.setText(currentChild.getName());
            childNameText.setText(currentChild.getName());
            // Track loading needs a child's cuid, so it is skipped when none is bound; notices and
            // subjects do not depend on the child.
            loadChildTrack();
        }
        loadNotices();
        loadSubjects();
        //第一次进入弹框
        if (guideLessonStep == 0) {
            // The popup is anchored to trackListView, so it is posted 500 ms later instead of
            // during setup. The flag is written before showing, so the popup is scheduled only
            // while the stored value is still 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtils.putInt(ParentsHomeActivity.this, "guide_lesson", 1);
                    showAdPopup();
                }
            }, 500);
        }
    }


    private void initViews() {
        TextView tv_dynamic = (TextView) findViewById(R.id.tv_dynamic);
        TextPaint tp = tv_dynamic.getPaint();
        tp.setFakeBoldText(true);

        // Inflated without a parent because it is attached to the list as a header view below.
        headerView = LayoutInflater.from(this).inflate(R.layout.parents_activity_home_header, null);
        headerView.findViewById(R.id.view_synchronize).setOnClickListener(this);
        headerView.findViewById(R.id.error_question).setOnClickListener(this);
        headerView.findViewById(R.id.view_leak_list).setOnClickListener(this);
        headerView.findViewById(R.id.view_lesson).setOnClickListener(this);
        boldHeaderTexts(headerView);

        // Second header row holding the child name and the in-list selector button; its
        // counterpart outside the list is childrenSelectView.
        View headerChildSelect = LayoutInflater.from(this).inflate(R.layout.parents_activity_home_header_child_select, null);
        TextView tv_track = (TextView) headerChildSelect.findViewById(R.id.base_tv_dynamic);
        TextPaint tp_track = tv_track.getPaint();
        tp_track.setFakeBoldText(true);

        childrenSelectView = findViewById(R.id.children_select_view);
        // Hidden at start; onScroll switches it to visible or invisible from then on.
        childrenSelectView.setVisibility(View.GONE);
        selectedChildNameText = (TextView) childrenSelectView.findViewById(R.id.selected_child_name_float);
        childrenSelectView.findViewById(R.id.select_other_child_float).setOnClickListener(this);


        childNameText = (TextView) headerChildSelect.findViewById(R.id.child_name_tv);
        headerChildSelect.findViewById(R.id.select_other_child).setOnClickListener(this);
        trackListView = (PullToRefreshListView) findViewById(R.id.child_track_listView);
        // Only pull-down refresh is enabled, which is why onPullUpToRefresh is left empty.
        trackListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        trackListView.setOnRefreshListener(this);
        trackListView.setOnScrollListener(this);
        trackAdapter = new TrackAdapter(new ArrayList<TrackInfo.Item>());
        trackListView.setAdapter(trackAdapter);

        // Header order matters: the banner and shortcut header comes first and the child selector
        // second, which the scroll threshold and the click offset below both rely on.
        trackListView.getRefreshableView().addHeaderView(headerView);
        trackListView.getRefreshableView().addHeaderView(headerChildSelect);

        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions include rows ahead of the tracks, such as the two headers added
                // above; subtracting 3 turns position 3 into track index 0, and any lower position
                // is ignored.
                int position = i - 3;
                if (position < 0)
                    return;
                // Track items and display rows share indexes, so the raw item at the same index
                // carries the task JSON in expand.
                TrackInfo.Item item = trackAdapter.getTrackItem(position);
                if (item != null) {
                    handleTaskMessage(item.expand);
                }
            }
        });
    }

    /**
     * Applies fake bold to the four shortcut labels in the header; a null view is ignored.
     */
    private void boldHeaderTexts(View headView) {
        if (headView != null) {
            TextView tv_leak = (TextView) headView.findViewById(R.id.tv_leak);
            TextView tv_error = (TextView) headView.findViewById(R.id.tv_error);
            TextView tv_lesson = (TextView) headView.findViewById(R.id.tv_lesson);
            TextView tv_synchronize = (TextView) headView.findViewById(R.id.tv_synchronize);

            TextPaint tp_leak = tv_leak.getPaint();
            TextPaint tp_error = tv_error.getPaint();
            TextPaint tp_lesson = tv_lesson.getPaint();
            TextPaint tp_synchronize = tv_synchronize.getPaint();

            tp_leak.setFakeBoldText(true);
            tp_error.setFakeBoldText(true);
            tp_lesson.setFakeBoldText(true);
            tp_synchronize.setFakeBoldText(true);
        }
    }

    @Override
    public void onClick(View view) {
        List<Children> boundChildren = MainConstants.getParentInfo().getChildren();
        // Every click, including the child selectors, shows the add-child dialog instead while no
        // child is selected or bound, so each branch below can dereference currentChild.
        if (currentChild == null || boundChildren == null || boundChildren.size() == 0) {
            showNoChildDialog();
            return;
        }
        Intent intent = null;
        switch (view.getId()) {
            // 点击选择孩子
            case R.id.select_other_child:
                // The in-list and floating selectors open the same popup with the full bound list.
                showChildSelectPopup(MainConstants.getParentInfo().getChildren());
                break;
            case R.id.select_other_child_float:
                showChildSelectPopup(MainConstants.getParentInfo().getChildren());
                break;
            // 课程分享
            case R.id.view_lesson:
                // Each shortcut passes the child's cuid under the key its target screen reads; the
                // leak screen receives the whole Children object instead.
                intent = new Intent(this, ParentShareLessonActivity.class);
                intent.putExtra("student_uid", currentChild.cuid);
                intent.putExtra("child_cid", currentChild.getCid());
                intent.putExtra("child_name", currentChild.getName());
                startActivity(intent);
                break;
            // 同步课程
            case R.id.view_synchronize:
                intent = new Intent(this, SynchronizeLessonActivity.class);
                intent.putExtra("suid", currentChild.cuid);
                startActivity(intent);
                break;
            //错题集
            case R.id.error_question:
                intent = new Intent(this, ErrorQuestionCollectionActivity.class);
                intent.putExtra("student_uid", currentChild.cuid);
                startActivity(intent);
                break;
            //薄弱点
            case R.id.view_leak_list:
                intent = new Intent(this, ChildLeaksActivity.class);
                intent.putExtra("title", getResources().getString(R.string.child_leak));
                intent.putExtra("child", currentChild);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Banner auto-scroll stops with the screen and is restarted in onResume.
        noticeBanner.stopTurning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scroll is only started with more than one page, matching the check in loadNotices.
        if (notices.size() > 1) {
            noticeBanner.startTurning(3000);
        }
        List<Children> children = MainConstants.getParentInfo().getChildren();
        // With no bound child, an empty Children placeholder replaces the selection, the track
        // list is cleared and the add-child dialog is shown; no request is made.
        if (children == null || children.size() == 0) {
            currentChild = new Children();
            trackAdapter.setItems(new ArrayList<TrackInfo.Item>());
            showNoChildDialog();
            return;
        }

        boolean childExist = false;
        // Looks for the current child by cid in the latest list, since children may have changed
        // while the screen was away; a null currentChild ends the loop with childExist still
        // false.
        for (int i = 0; i < children.size(); i++) {
            if (currentChild == null)
                break;
            if (currentChild.getCid() == children.get(i).getCid()) {
                childExist = true;
                break;
            }
        }
        // 如果当前孩子不在列表中，将列表中的第一个孩子作为当前孩子
        if (!childExist) {
            // Example: with children [A, B] and a previous selection that is no longer listed, A
            // becomes current. This fallback is not written to preferences.
            currentChild = children.get(0);
        }

        // Tracks reload on every resume; the request is bound until PAUSE, so one still pending
        // when the screen pauses is dropped and the next resume starts a fresh one.
        loadChildTrack();
        selectedChildNameText.setText(currentChild.getName());
        childNameText.setText(currentChild.getName());
    }

    /**
     * 下拉刷新动态
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Pull-down reloads the current child's tracks; the subscriber in loadChildTrack ends the
        // refresh indicator on completion or error.
        loadChildTrack();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {

    }

    /**
     * 展示选择孩子pop
     */
    private void showChildSelectPopup(List<Children> children) {
        // 展示选择孩子（除当前孩子外的其他孩子列表）
        final List<Children> selectable = new ArrayList<Children>();
        // The list is copied so removing the current child does not alter the parent's stored
        // list.
        selectable.addAll(children);
        // With one child there is nothing to switch to and no popup appears; otherwise the current
        // child is removed by equals, leaving only the others to pick from.
        if (selectable.size() >= 2) {
            selectable.remove(currentChild);
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.parent_select_child_popwindow, null);
            childSelectPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable so the popup receives touch and key input while shown.
            childSelectPopup.setFocusable(true);

            ListView childSelectList = (ListView) contentView.findViewById(R.id.child_select_list_view);
            childSelectList.setAdapter(new ChildAdapter(selectable));
            childSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View viw, int position, long id) {
                    // Picking a child with the same cuid does nothing; otherwise the new child is
                    // saved, the popup closes, both name labels change and its tracks reload.
                    if (selectable.get(position).cuid != currentChild.cuid) {
                        currentChild = selectable.get(position);
                        saveSelectedChild(currentChild);
                        childSelectPopup.dismiss();
                        //加载数据
                        selectedChildNameText.setText(currentChild.getName());
                        childNameText.setText(currentChild.getName());
                        loadChildTrack();
                    }
                }
            });

            contentView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    /** 判断是不是点击了外部 */
                    int top = v.findViewById(R.id.child_select_list_view).getTop();
                    int bottom = v.findViewById(R.id.child_select_list_view).getBottom();
                    // Only the vertical position is checked: a release above or below the list's
                    // bounds closes the popup. Returning true consumes every touch on the
                    // backdrop.
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top || y > bottom) {
                            /**点击坐标在listview范围之外*/
                            childSelectPopup.dismiss();
                        }
                    }
                    return true;
                }
            });
            childSelectPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
            // Full-screen size, so anchoring to trackListView only supplies the window to show in.
            childSelectPopup.showAtLocation(trackListView, Gravity.BOTTOM, 0, 0);
        }
    }

    //广告弹出框
    private void showAdPopup() {
        // Full-screen popup closed by its close image; shown from the first-run timer in
        // setContentView.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.parent_ad_popwindow, null);
        final PopupWindow adPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        adPopup.setFocusable(true);
        View imageView = contentView.findViewById(R.id.close_ad_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPopup.dismiss();
            }
        });
        adPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        adPopup.showAtLocation(trackListView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 保存选中的孩子
     */
    private void saveSelectedChild(Children child) {
        // Serialises the child with Gson and stores the JSON string under KEY_CURRENT_CHILD.
        String childJson = new Gson().toJson(child);
        PreferenceUtils.putString(this, PreferenceUtils.KEY_CURRENT_CHILD, childJson);
    }

    private void handleTaskMessage(String taskJson) {
        // Empty payloads are ignored, and any parse or launch failure in openTaskFromJson is
        // printed and swallowed so a bad track does not end the screen.
        if (!TextUtils.isEmpty(taskJson)) {
            try {
                openTaskFromJson(taskJson);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void openTaskFromJson(String taskJson) throws Exception {
        JSONObject task = new JSONObject(taskJson);
        // getLong and getInt throw JSONException when a key is missing, aborting before any screen
        // opens.
        long taskId = task.getLong("taskid");
        long taskTrackId = task.getLong("tasktrackid");
        int status = task.getInt("finished");
        int subjectId = task.getInt("subjectid");
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.putExtra("studentuid", currentChild.cuid);
        // subject_id is sent as a long although parsed as an int; the status value goes under both
        // status and isfinished.
        intent.putExtra("subject_id", (long) subjectId);
        intent.putExtra("flag", true);
        intent.putExtra("tasktrackid", taskTrackId);
        intent.putExtra("task_id", taskId);
        intent.putExtra("isfinished", status);
        intent.putExtra("task_name", getString(R.string.task_detail));
        // Statuses 1, 2 and 3 open the task detail with the child's cid and name; every other
        // status opens the preview, which also requires tasktype, while a missing rid falls back
        // to 0 through optLong.
        if (status == 1 || status == 2 || status == 3) {
            intent.putExtra("cid", currentChild.getCid());
            intent.putExtra("child_name", currentChild.getName());
            intent.setClass(ParentsHomeActivity.this, TaskDetailActivity.class);
        } else {
            long rid = task.optLong("rid");
            int tasktype = task.getInt("tasktype");
            intent.putExtra("rid", rid);
            intent.putExtra("tasktype", tasktype);
            intent.setClass(ParentsHomeActivity.this, HomePreViewActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once the first visible position reaches 2, past the leading header rows, the floating
        // selector shows; below that it is INVISIBLE rather than GONE.
        if (firstVisibleItem >= 2) {
            childrenSelectView.setVisibility(View.VISIBLE);
        } else {
            childrenSelectView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds one banner page: the drawee is detached from its inflated parent so it can be
     * returned alone as the page view, since a view can have only one parent.
     */
    private class BannerHolder implements Holder<NoticeInfo.NoticeItem> {

        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_image, null);
            imageView = (SimpleDraweeView) rootView.findViewById(R.id.favicon);
            rootView.removeView(imageView);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, NoticeInfo.NoticeItem data) {
            imageView.setImageURI(Uri.parse(data.img));

        }
    }

    /**
     * Lists the selectable children by name for the switch popup; its positions match the list
     * passed in, which the popup's click handler indexes directly.
     */
    private class ChildAdapter extends BaseAdapter {

        private List<Children> children;

        public ChildAdapter(List<Children> children) {
            this.children = children;
        }

        @Override
        public int getCount() {
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getItem(int i) {
            return children.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView itemNameText;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.parents_item_child_text, null);
                itemNameText = (TextView) view.findViewById(R.id.item_child_name);
                // The name TextView itself is stored as the tag, so recycled rows skip
                // findViewById.
                view.setTag(itemNameText);
            } else {
                itemNameText = (TextView) view.getTag();
            }
            Children child = children.get(i);
            itemNameText.setText(child.getName());
            return view;
        }
    }

    /**
     * Holds the raw track items and a parallel list of formatted rows; index i in one matches
     * index i in the other, which is how a clicked row finds its raw item.
     */
    private class TrackAdapter extends BaseAdapter {

        private List<TrackInfo.Item> trackItems = new ArrayList<TrackInfo.Item>();
        private List<DisplayItem> displayItems = new ArrayList<DisplayItem>();

        public TrackAdapter(List<TrackInfo.Item> trackItems) {
            // A null list leaves both lists empty.
            if (trackItems == null)
                return;
            this.trackItems.addAll(trackItems);
            buildDisplayItems();
        }

        public TrackInfo.Item getTrackItem(int index) {
            // Throws IndexOutOfBoundsException for an index past the last track.
            return this.trackItems.get(index);
        }

        private DisplayItem buildDisplayItem(TrackInfo.Item item) {
            Calendar cal = Calendar.getInstance();
            // Parses optime as a date-time with no zone; a missing or malformed value leaves every
            // field 0, giving a date label built from 0 month and 0 day and a time of 0:00.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            int month = 0;
            int date = 0;
            int hour = 0;
            int minute = 0;
            try {
                cal.setTime(sdf.parse(item.optime));
                // Calendar.MONTH counts from 0, hence the +1 before it goes into the label.
                month = cal.get(Calendar.MONTH) + 1;
                date = cal.get(Calendar.DATE);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
            } catch (Exception ex) {
            }

            DisplayItem displayItem = new DisplayItem();
            // Month and day are joined with localized unit strings from the application instance.
            displayItem.dateText = month + ParentsApplication.instance.getString(R.string.month) + date + ParentsApplication.instance.getString(R.string.day);
            // Only the minute is zero-padded: hour 9 and minute 5 give 9:05, minute 30 gives 9:30,
            // and the hour is never padded.
            if (minute < 10) {
                displayItem.timeText = hour + ":" + "0" + minute;
            } else {
                displayItem.timeText = hour + ":" + minute;
            }
            displayItem.description = item.desc;
            return displayItem;
        }

        // 设置要显示的动态列表
        public void buildDisplayItems() {
            // 只有每天的第一条记录显示日期，日期图标按天黄蓝交替
            int lastDateDrawable = R.drawable.child_track_date_yellow;
            // The first date gets yellow, and the colour flips after each new date. Comparison is
            // with the previous row only, so dates A, A, B, A give A yellow, A hidden, B blue,
            // then A yellow again.
            String lastDate = "";
            for (TrackInfo.Item item : trackItems) {
                DisplayItem displayItem = buildDisplayItem(item);
                if (!TextUtils.equals(lastDate, displayItem.dateText)) {
                    displayItem.dateIconRes = lastDateDrawable;
                    lastDate = displayItem.dateText;
                    lastDateDrawable = (lastDateDrawable == R.drawable.child_track_date_yellow) ?
                            R.drawable.child_track_date_blue : R.drawable.child_track_date_yellow;
                } else {
                    displayItem.dateIconRes = 0;
                    displayItem.dateText = "";
                }
                // Appends without clearing, so callers must clear displayItems first, as setItems
                // does, or rows are repeated.
                displayItems.add(displayItem);
            }
        }

        // 设置动态列表数据（TrackInfo中的TrackInfo.Item）
        public void setItems(List<TrackInfo.Item> items) {
            // A null list is ignored and the current rows stay; an empty list clears them.
            if (items == null)
                return;
            trackItems.clear();
            displayItems.clear();
            trackItems.addAll(items);
            buildDisplayItems();
            notifyDataSetChanged();
        }

        // 获取要显示的动态列表对象（为简化显示，DisplayItem对象已对格式化过的数据进行分离）
        public DisplayItem getDisplayItem(int position) {
            return displayItems.get(position);
        }

        @Override
        public int getCount() {
            return displayItems == null ? 0 : displayItems.size();
        }

        @Override
        public Object getItem(int i) {
            return getDisplayItem(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder itemViewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.parents_child_track_item_v2, null);
                itemViewHolder = new ItemViewHolder();
                itemViewHolder.dateView = view.findViewById(R.id.date_view);
                itemViewHolder.contentView = (TextView) view.findViewById(R.id.child_track_content);
                itemViewHolder.dateLabel = (TextView) view.findViewById(R.id.child_track_date);
                itemViewHolder.timeLabel = (TextView) view.findViewById(R.id.child_track_time);
                view.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag();
            }
            DisplayItem displayItem = displayItems.get(i);
            if (displayItem != null) {
                itemViewHolder.timeLabel.setText(displayItem.timeText);
                // Rows after the first of a day carry an empty dateText, so the date block is
                // hidden and only the time shows.
                if (TextUtils.isEmpty(displayItem.dateText)) {
                    itemViewHolder.dateView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.dateView.setVisibility(View.VISIBLE);
                    itemViewHolder.dateLabel.setText(displayItem.dateText);
                }
                itemViewHolder.contentView.setText(displayItem.description);
            }
            return view;
        }

        // 格式化后的动态数据，只包含界面显示所需的信息
        public class DisplayItem {

            /**
             * Drawable id for the date marker, 0 on rows that do not start a day.
             */
            public int dateIconRes;
            public String dateText;
            public String timeText;
            public String description;
        }

        // item view holder
        public class ItemViewHolder {
            public View dateView;
            public TextView contentView;
            public TextView dateLabel;
            public TextView timeLabel;
        }

    }

    // 如果家长暂未绑定孩子，显示提示对话框
    private void showNoChildDialog() {
        // Offers to bind a child: cancel just dismisses, confirm opens AddChildActivity. Called
        // from onClick and onResume, so it can appear again on each resume while no child is
        // bound.
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
        builder.setMessage(R.string.parents_have_no_child);
        builder.setNegativeButton(R.string.parents_attach_child_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.parents_attach_child_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(ParentsHomeActivity.this, AddChildActivity.class);
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 加载轮播动画
     */
    private void setupBanner() {
        // headerView must already be inflated by initViews; the banner shares the notices list, so
        // later changes to it show after notifyDataSetChanged.
        noticeBanner = (ConvenientBanner) headerView.findViewById(R.id.parent_banner);
        noticeBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder() {
                return new BannerHolder();
            }
        }, notices).setPageIndicator(new int[]{R.drawable.ic_page_indicator_unfocused, R.drawable.ic_page_indicator_focused}, 50)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        // Indexes outside the current notices list are ignored; a notice without a
                        // detail_page does nothing, others open in ParentsH5Activity with that
                        // URL.
                        if (i < 0 || i >= notices.size())
                            return;
                        NoticeInfo.NoticeItem noticeItem = notices.get(i);
                        String detailUrl = noticeItem.detail_page;
                        if (!TextUtils.isEmpty(detailUrl)) {
                            Intent intent = new Intent(ParentsHomeActivity.this, ParentsH5Activity.class);
                            intent.putExtra("url", detailUrl);
                            startActivity(intent);
                        }
                    }
                });

    }
    //------------------------------------------Load Data-----------------------------------------//

    /**
     * 加载动态
     */
    private void loadChildTrack() {
        QueryChildTrackInput queryChildTrackInput = new QueryChildTrackInput();
        // Requires currentChild to be non-null; only its cuid is sent.
        queryChildTrackInput.suid=currentChild.cuid;
        // Runs on the IO scheduler, delivers on the main thread and is cut off at PAUSE.
        ParentApi.getInstance().queryChildTrack(queryChildTrackInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(new Subscriber() {

                    public void onTrackLoaded(TrackInfo trackInfo) {
                        if (trackInfo != null) {
                            // Only a retcode of 0 replaces the list; a null response or other
                            // codes keep the rows already shown.
                            if (trackInfo.retcode == 0) {
                                trackAdapter.setItems(trackInfo.retlist);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Both completion and error end the pull-to-refresh indicator, so a failed
                        // load does not leave it spinning.
                        trackListView.onRefreshComplete();

                    }

                    @Override
                    public void onError(Throwable e) {
                        trackListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(Object o) {
                        onTrackLoaded((TrackInfo) o);
                    }
                });
    }

    /**
     * 加载滚动通知
     */
    private void loadNotices() {
        // The progress dialog is dismissed on either completion or error.
        showProgressDialog(R.string.loading);
        Subscriber subscriber = new Subscriber<NoticeInfo>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onNext(NoticeInfo noticeInfo) {
                // A failed or empty response keeps the default page and sets a fallback
                // background; otherwise the server's items replace the default and auto-scroll
                // starts when there are two or more.
                if (noticeInfo.retcode != 0 || noticeInfo.retlist == null || noticeInfo.retlist.size() < 1) {
                    noticeBanner.setBackgroundResource(R.drawable.student_banner);
                } else {
                    notices.clear();
                    notices.addAll(noticeInfo.retlist);
                    noticeBanner.notifyDataSetChanged();
                    if (notices.size() > 1) {
                        noticeBanner.startTurning(3000);
                    }
                }
            }
        };

        // Bound to the whole lifecycle rather than to PAUSE, unlike the track load.
        ParentApi.getInstance().getNotice("get_my_notice").
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(this.bindToLifecycle()).subscribe(subscriber);
    }


    /**
     * 获取所有科目信息
     */
    private void loadSubjects() {
        ParentApi.getInstance().getSubjects("subjectstable")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    public void onSubjectsLoaded(SubjectInfo subjectInfo) {
                        // Only a retcode of 0 stores the subject table globally through
                        // MainConstants; errors are ignored and leave any earlier table in place.
                        if (subjectInfo.retcode == 0)
                            MainConstants.setSubjectInfo(subjectInfo);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onSubjectsLoaded((SubjectInfo) o);
                    }
                });
    }

}
