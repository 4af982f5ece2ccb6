package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchParentMessageListInput;
import edu.evbetra.parents.model.FetchUnReadMessageInput;
import edu.evbetra.parents.model.ParentMessageListInfo;
import edu.evbetra.parents.model.UnReadMessageInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Message list screen. The header row shows the latest message, the latest teacher notice and the
 * weekly report. Pull-down reloads the first page and pull-up appends the next page, paged by
 * listInput.lastid.
 */
public class ParentMessageActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * 消息列表
     */
    private PullToRefreshListView listView;
    private MessageAdapter adapter;
    private View headView;

    private TextView messageCount;
    private TextView messageContent;
    private TextView messageTime;

    private TextView noticeCount;
    private TextView noticeContent;
    private TextView noticeTime;

    private TextView reportContent;
    private TextView reportTime;
    private ImageView reportPoint;

    private ParentsLoginResponse.Children child;

    private FetchParentMessageListInput listInput;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parent_message;
    }

    @Override
    protected void initData() {
        // The current child is stored in preferences as JSON; an empty value leaves child null.
        String childr = PreferencesUtils.getString(this, PreferencesUtils.CURRENT_CHILD);
        if (!TextUtils.isEmpty(childr)) {
            child = new Gson().fromJson(childr, ParentsLoginResponse.Children.class);
        } else {
            child = null;
        }
        // One shared request object serves every list load, and its lastid is changed in place by
        // refresh, load-more and onResume. rel_type is sent with every list request.
        listInput = new FetchParentMessageListInput();
        listInput.suid = child.cuid;
        listInput.rel_type = 2;
    }

    private void initHeadView() {
        // Inflated without a parent because it is attached to the list as a header view, not to a
        // layout.
        headView = LayoutInflater.from(this).inflate(R.layout.item_message_head, null);
        headView.findViewById(R.id.view_notice).setOnClickListener(this);
        headView.findViewById(R.id.view_message).setOnClickListener(this);
        headView.findViewById(R.id.view_weekly_report).setOnClickListener(this);
        noticeContent = (TextView) headView.findViewById(R.id.tv_noticeContent);
        noticeTime = (TextView) headView.findViewById(R.id.tv_noticeTime);
        noticeCount = (TextView) headView.findViewById(R.id.tv_notice_count);
        messageContent = (TextView) headView.findViewById(R.id.tv_messageContent);
        messageTime = (TextView) headView.findViewById(R.id.tv_messageTime);
        messageCount = (TextView) headView.findViewById(R.id.tv_message_count);
        reportContent = (TextView) headView.findViewById(R.id.tv_reportContent);
        reportTime = (TextView) headView.findViewById(R.id.tv_reportTime);
        reportPoint = (ImageView) headView.findViewById(R.id.iv_report_point);
    }

    private void initListView() {
        initHeadView();
        listView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        // BOTH turns on pull-down and pull-up; they arrive in onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.getRefreshableView().addHeaderView(headView);
        adapter = new MessageAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void setContentView() {
        initListView();
    }

    /**
     * Chooses the target screen from item.finished. Values 1, 2 and 3 open a result page; any
     * other value, including 0, opens the preview page.
     */
    private void openNotice(ParentMessageListInfo.NoticeItem item) {
        // 根据不同的状态进入不同的页面
        ParentMessageListInfo.Content contentModel = ParentMessageListInfo.getContent_model(item.content);
        Intent intent = new Intent();
        intent.putExtra("status", item.finished);
        intent.putExtra("studentuid", item.createruser);
        intent.putExtra("subject_id", item.subjectid);
        intent.putExtra("tasktrackid", contentModel.tasktrack_id);
        // Cast to long so the extra is stored as a long; a receiver reading it with getLongExtra
        // would not see an int extra.
        intent.putExtra("task_id", (long) item.rel_id);
        intent.putExtra("isfinished", contentModel.finished);

        intent.putExtra("task_name", getString(R.string.task_detail));
        intent.putExtra("noticeId", item.id);
        intent.putExtra("parentSeen", item.notified);
        if (item.finished == 1 || item.finished == 2 || item.finished == 3)
        {
            intent.putExtra("resultFrom", contentModel.result_from);
            intent.putExtra("child", this.child);
            intent.putExtra("taskId", (long) item.rel_id);
            // A result_from of "paper" selects the paper variant of the collection page.
            intent.setClass(this, "paper".equals(contentModel.result_from) ? OnePaperTaskCollectionActivity.class : OneTaskCollectionActivity.class);
        }
        else
        {
            intent.putExtra("rid", contentModel.rid);
            intent.putExtra("tasktype", contentModel.tasktype);
            intent.setClass(this, HomePreViewActivity.class);
        }
        startActivity(intent);
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread, so the subscriber can
     * update views directly.
     */
    private void loadMessages(FetchParentMessageListInput input, boolean refresh) {
        WebService.get().getParentMessageList(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MessageListSubscriber(refresh));
    }

    /**
     * Handles one list page; refresh decides whether the page replaces the list or is appended.
     */
    private class MessageListSubscriber extends Subscriber {
        // 为true时替换列表，否则追加到末尾
        private final boolean refresh;

        private MessageListSubscriber(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Ends the pull indicator on failure too, so it does not stay spinning.
            listView.onRefreshComplete();
            ParentsUtils.handleNetworkError(getApplicationContext(), e);
        }

        @Override
        public void onNext(Object value) {
            showList((ParentMessageListInfo) value);
        }

        public void showList(ParentMessageListInfo data) {
            // Called before the retcode check so a rejected request also ends the pull indicator.
            listView.onRefreshComplete();
            if (data.retcode != 0) {
                ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                return;
            }
            // The header is refreshed from every successful page, load-more pages included.
            showHeadInfo(data);
            adapter.setNotices(data.data.notices, refresh);
        }
    }

    /**
     * Each section changes only when the response includes it; a null section keeps what is
     * already shown. Empty text keeps the old content line but still updates the time.
     */
    private void showHeadInfo(ParentMessageListInfo data) {
        //显示新消息
        if (data.new_notice != null) {
            ParentMessageListInfo.Content contentModel = ParentMessageListInfo.getContent_model(data.new_notice.content);
            if (!TextUtils.isEmpty(contentModel.text)) {
                messageContent.setText(contentModel.text);
            }
            messageTime.setText(ParentsUtils.formatChineseMonthDayTime(data.new_notice.createtime));
        }
        // 显示教师通知
        if (data.teacher_notice != null) {
            ParentMessageListInfo.Content contentModel = ParentMessageListInfo.getContent_model(data.teacher_notice.content);
            if (!TextUtils.isEmpty(contentModel.text)) {
                noticeContent.setText(contentModel.text);
            }
            noticeTime.setText(ParentsUtils.formatChineseMonthDayTime(data.teacher_notice.createtime));
        }
        //周报
        if (data.week_report != null) {
            reportContent.setText(data.week_report.content);
            reportTime.setText(ParentsUtils.formatChineseMonthDayTime(data.week_report.createtime));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the list's own adapter, which includes the header row. The header's item is null,
        // so header clicks end at the null check below.
        ParentMessageListInfo.NoticeItem item = (ParentMessageListInfo.NoticeItem) parent.getAdapter().getItem(position);
        if (item != null) {
            // Marked read on the server and locally, so the unread dot hides without a reload.
            ParentsUtils.reportNotice(item.id);
            item.notified = true;
            adapter.notifyDataSetChanged();
            // rel_type 3 has no detail page. The list reloads from the first page only while no
            // later page is loaded, so appended pages are not thrown away.
            if (item.rel_type == 3) {
                if (listInput.lastid == 0) {
                    loadMessages(listInput, true);
                }
            } else {
                // Items with no rel_id show a toast instead; getView hides their arrow to match.
                if (item.rel_id <= 0) {
                    ToastUtils.showToast(this, R.string.notice_detail_reback);
                } else {
                    openNotice(item);
                }
            }
        }
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.message);
        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(v -> finish());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // lastid 0 requests the first page.
        listInput.lastid = 0;
        loadMessages(listInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The id of the last loaded item is the cursor for the next page. With an empty list this
        // is 0, so the first page is fetched and appended.
        listInput.lastid = adapter.getLastId();
        loadMessages(listInput, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_notice:
                startActivity(new Intent(this, ClassNoticeActivity.class));
                break;
            case R.id.view_message:
                startActivity(new Intent(this, CommentInteractActivity.class));
                break;
            case R.id.view_weekly_report:
                // The weekly report needs the child's ids, so the click does nothing when no child
                // is stored.
                if (child != null) {
                    Intent intent = new Intent(this, WeeklyReportActivity.class);
                    intent.putExtra("suId", child.cuid);
                    intent.putExtra("gradeId", child.gradeid);
                    startActivity(intent);
                }
                break;
        }
    }

    private class MessageAdapter extends BaseAdapter {

        private Context context;
        private List<ParentMessageListInfo.NoticeItem> notices;

        private MessageAdapter(Context context, List<ParentMessageListInfo.NoticeItem> notices) {
            this.context = context;
            this.notices = notices;
        }

        /**
         * Returns the paging cursor: the last item's id, or 0 for a missing or empty list.
         */
        private int getLastId() {
            if (notices == null || notices.size() < 1) return 0;
            return notices.get(notices.size() - 1).id;
        }

        /**
         * A null page is ignored and the current rows are kept. The adapter keeps its own list and
         * copies rows into it instead of adopting the caller's list.
         */
        private void setNotices(List<ParentMessageListInfo.NoticeItem> notices, boolean refresh) {
            if (notices == null) return;
            if (refresh) {
                this.notices.clear();
            }
            this.notices.addAll(notices);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return notices == null ? 0 : notices.size();
        }

        @Override
        public Object getItem(int position) {
            // A missing list or a position the check rejects yields a new empty NoticeItem instead
            // of null.
            return notices == null || position > notices.size() || position < 0 ? new ParentMessageListInfo.NoticeItem() : notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            // Rows are recycled, with child views cached in a holder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_track_in_message, null);
                holder = new MessageViewHolder();
                holder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.sd_avatar);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.unreadDot = (ImageView) convertView.findViewById(R.id.iv_point);
                holder.rightArrow = (ImageView) convertView.findViewById(R.id.iv_right);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            ParentMessageListInfo.NoticeItem item = notices.get(position);
            if (item != null) {
                holder.titleText.setText(ParentMessageListInfo.getContent_model(item.content).text);
                holder.timeText.setText(ParentsUtils.formatRelativeTime(context, item.createtime));
                // A row without a URL is cleared, so a recycled row drops the previous avatar.
                if (!TextUtils.isEmpty(item.avatar_url)) {
                    holder.avatarImage.setImageURI(Uri.parse(item.avatar_url));
                } else {
                    holder.avatarImage.setImageURI((Uri) null);
                }

                // Both branches set visibility because a recycled row may carry the previous
                // item's state.
                if (item.notified) {
                    holder.unreadDot.setVisibility(View.GONE);
                } else {
                    holder.unreadDot.setVisibility(View.VISIBLE);
                }

                // The arrow is hidden for items without a rel_id, since clicking those only shows
                // a toast.
                if (item.rel_id <= 0) {
                    holder.rightArrow.setVisibility(View.GONE);
                } else {
                    holder.rightArrow.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        private class MessageViewHolder {
            //头像
            private SimpleDraweeView avatarImage;
            //标题
            private TextView titleText;
            //时间
            private TextView timeText;
            //是否阅读
            private ImageView unreadDot;
            //点击跳转
            private ImageView rightArrow;
        }
    }

    /**
     * Also performs the first load, since nothing loads in setContentView. Returning from a detail
     * page reloads only while on the first page, so appended pages stay. Unread counts are
     * refreshed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //lastid为0时从第一页重新加载
        if (listInput.lastid == 0) {
            loadMessages(listInput, true);
        }
        loadUnreadCounts();
    }

    private void loadUnreadCounts() {
        FetchUnReadMessageInput input = new FetchUnReadMessageInput();
        input.suid = child.cuid;
        WebService.get().getUnreadMessageCount(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new UnreadSubscriber());
    }

    private class UnreadSubscriber extends Subscriber {

        @Override
        public void onCompleted() {
        }

        /**
         * Errors are ignored; the badges keep their previous values.
         */
        @Override
        public void onError(Throwable e) {
            // silently ignored
        }

        @Override
        public void onNext(Object value) {
            showUnread((UnReadMessageInfo) value);
        }

        public void showUnread(UnReadMessageInfo data) {
            if (data.retcode != 0) return;
            // Concatenation passes a CharSequence; setText with a bare int would treat the count
            // as a string resource id.
            noticeCount.setText("" + data.data.teacher_notice);
            // A count of 0 hides the badge; for example, 3 shows "3" and 0 shows nothing.
            noticeCount.setVisibility(data.data.teacher_notice == 0 ? View.GONE : View.VISIBLE);
            messageCount.setText("" + data.data.news_notice);
            messageCount.setVisibility(data.data.news_notice == 0 ? View.GONE : View.VISIBLE);
            // The weekly report has only a dot, no number.
            reportPoint.setVisibility(data.data.report_notice == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
