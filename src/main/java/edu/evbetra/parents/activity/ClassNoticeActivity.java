/*
 * Lists class notices in a pull-to-refresh list that pages by notice id. A pull down, and every
 * return to the screen, loads from lastid 0 and replaces the rows; a pull up asks for notices
 * after the id of the last loaded row and appends them. All loads share one request object, and
 * only its lastid is changed before each call. Each row shows the sender, subject, date, an unread
 * dot and a summary of the attached media kinds. Tapping a row opens ChildNoticeDetailActivity
 * with that notice.
 */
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchChildNoticeListInput;
import edu.evbetra.parents.model.ParentMessageListInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 班级通知页面
 *
 */
public class ClassNoticeActivity extends BaseActivity2
        implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private NoticeAdapter adapter;

    /**
     * Reused for every page load; only lastid changes between calls.
     */
    private FetchChildNoticeListInput request;

    /**
     * Builds the row summary from which kinds of media a notice has, not how many. Voice 2 and
     * images 3 give voice_text + "、" + image_text; voice 0 and images 1 give image_text alone. The
     * result is inserted into the teacher_publish string.
     */
    private String buildPublishText(int voiceSize, int imgSize) {
        StringBuilder sb = new StringBuilder();
        if (voiceSize > 0) {
            sb.append(getString(R.string.voice_text));
        }

        if (imgSize > 0 && voiceSize > 0) {
            sb.append("、").append(getString(R.string.image_text));
        } else if (imgSize > 0) {
            sb.append(getString(R.string.image_text));
        }
        return getString(R.string.teacher_publish, sb.toString());
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        // BOTH allows a pull down (first page) and a pull up (next page), which arrive at
        // onPullDownToRefresh and onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The adapter starts with its own empty mutable list, which appendNotices clears and fills
        // in place.
        adapter = new NoticeAdapter(this, new ArrayList<ParentMessageListInfo.NoticeItem>());
        listView.setAdapter(adapter);
    }

    /**
     * Loads one page in the background. refresh true makes the page replace the current rows;
     * false appends it after them.
     */
    private void fetchNotices(FetchChildNoticeListInput input, final boolean refresh) {
        Map<String, String> inputParams = input.toMap();
        Subscriber<ParentMessageListInfo> subscriber = new Subscriber<ParentMessageListInfo>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ParentsUtils.handleNetworkError(ClassNoticeActivity.this.getApplicationContext(), e);
                // The refresh indicator is ended on error as well, so the list does not keep
                // showing a load in progress.
                listView.onRefreshComplete();
            }

            @Override
            public void onNext(ParentMessageListInfo parentMessageListInfo) {
                handleNoticeList(parentMessageListInfo);
            }

            private void handleNoticeList(ParentMessageListInfo messageListInfo) {
                dismissProgressDialog();
                // A nonzero retcode counts as a failed fetch: a toast is shown and the current
                // rows stay as they are.
                if (messageListInfo.retcode != 0) {
                    ToastUtils.showToast(ClassNoticeActivity.this.getApplicationContext(), R.string.fetch_notice_failed);
                    listView.onRefreshComplete();
                } else {
                    // On success the rows change only if data.notices is non-null, since
                    // appendNotices ignores a null page.
                    adapter.appendNotices(messageListInfo.data.notices, refresh);
                    listView.onRefreshComplete();
                }
            }
        };
        WebService.get().getParentMessages(inputParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_class_notice;
    }

    @Override
    protected void initData() {
        request = new FetchChildNoticeListInput();
        // lastid 0 requests the first page.
        request.lastid = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem never returns null; a position outside the list yields an empty NoticeItem.
        ParentMessageListInfo.NoticeItem ni = (ParentMessageListInfo.NoticeItem) parent.getAdapter().getItem(position);
        if (ni != null){
            Intent intent = new Intent(this, ChildNoticeDetailActivity.class);
            // The detail page reads this item's content_model, which getView filled in when the
            // row was displayed.
            intent.putExtra("FORWARD_DATA", ni);
            startActivity(intent);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        request.lastid = 0;
        fetchNotices(request, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The next page starts after the id of the last loaded notice. With no rows, lastNoticeId
        // gives 0, which is the same request as a first-page load.
        request.lastid = adapter.lastNoticeId();
        fetchNotices(request, false);
    }

    /**
     * Reloads the first page each time the screen comes back, so the rows, including
     * parent_already_seen and the unread dot, come fresh from the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        request.lastid = 0;
        fetchNotices(request, true);
    }

    @Override
    protected void setContentView() {
        initListView();
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.parent_title_content)).setText(R.string.class_notice);
        ImageView back = (ImageView) findViewById(R.id.parent_title_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class NoticeAdapter extends BaseAdapter {

        private Context context;
        private List<ParentMessageListInfo.NoticeItem> notices;

        private NoticeAdapter(Context context, List<ParentMessageListInfo.NoticeItem> notices) {
            this.context = context;
            this.notices = notices;
        }

        /**
         * Id of the last row, used as the paging cursor; 0 when the list is empty.
         */
        private int lastNoticeId() {
            if (notices == null || notices.size() < 1) {
                return 0;
            }
            return notices.get(notices.size() -1).id;
        }

        /**
         * A null page changes nothing, not even on a first-page load, so the old rows stay.
         * Otherwise a first page clears the list before adding, and a later page is appended.
         */
        private void appendNotices(List<ParentMessageListInfo.NoticeItem> nis, boolean isFirstPage) {
            if (nis != null) {
                if (isFirstPage) {
                    notices.clear();
                }
                notices.addAll(nis);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            if (notices == null) {
                return 0;
            }
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions get a fresh empty NoticeItem rather than an exception.
            if (notices == null || position >= notices.size() || position < 0) {
                return new ParentMessageListInfo.NoticeItem();
            }
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViewHolder viewHolder = null;
            // The row layout is inflated once per view, and its child views are cached in the tag
            // for reuse when the view is recycled.
            if (convertView == null) {
                viewHolder = new NoticeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_notice_list, null);
                viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.user_avatar);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.dot = (ImageView) convertView.findViewById(R.id.iv_point);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NoticeViewHolder) convertView.getTag();
            }

            ParentMessageListInfo.NoticeItem ni = notices.get(position);
            if (ni != null) {
                if (!TextUtils.isEmpty(ni.avatar_url)) {
                    viewHolder.avatar.setImageURI(Uri.parse(ni.avatar_url));
                } else {
                    // The avatar is cleared explicitly when there is no URL, so a recycled row
                    // does not keep the previous sender's picture.
                    viewHolder.avatar.setImageURI((Uri) null);
                }

                // The dot marks a notice the parent has not yet seen.
                if (ni.parent_already_seen) {
                    viewHolder.dot.setVisibility(View.GONE);
                } else {
                    viewHolder.dot.setVisibility(View.VISIBLE);
                }

                viewHolder.userName.setText(ni.createrrealname);
                viewHolder.subjectName.setText(getString(R.string.subject_teacher, ni.subject_name));

                // Parses the raw content into content_model and stores it on the item, where the
                // detail page later reads it. The size calls below require both the voice and img
                // lists to be non-null.
                ni.content_model = ParentMessageListInfo.getContent_model(ni.content);
                viewHolder.contentText.setText(buildPublishText(ni.content_model.voice.size(), ni.content_model.img.size()));
                viewHolder.timeText.setText(ParentsUtils.formatChineseMonthDay(ni.createtime));
            }
            return convertView;
        }

        private class NoticeViewHolder {
            private SimpleDraweeView avatar;
            private TextView userName;
            private TextView subjectName;
            private TextView contentText;
            private TextView timeText;
            private ImageView dot;
        }
    }
}
