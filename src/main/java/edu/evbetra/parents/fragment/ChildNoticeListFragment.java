/*
 * Shows a paged list of notices for the parent, fetched from the web service and opened in a
 * detail screen on tap. Pull-down and onResume reset noticeInput.lastid to 0 and replace the list.
 * Pull-up sets lastid to the id of the last loaded notice and appends the response. loadNotices
 * runs the request on an IO thread and handles the result on the main thread, and every outcome
 * ends the pull indicator. The pending subscription is kept so onPause can cancel it. initViews
 * must create noticeInput before onResume or any pull handler runs, because each of them writes
 * its lastid.
 */
package edu.evbetra.parents.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import edu.evbetra.parents.activity.ChildNoticeDetailActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchChildNoticeListInput;
import edu.evbetra.parents.model.ParentMessageListInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChildNoticeListFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView noticeListView;

    private FetchChildNoticeListInput noticeInput;
    private NoticeAdapter noticeAdapter;
    /**
     * Holds the latest request only, so onPause can cancel it. An earlier request that is still
     * running is no longer referenced here.
     */
    private Subscription noticeSubscription;


    /**
     * doRefresh is passed through to appendNotices. When true, a successful response replaces the
     * rows. When false, it is added after them.
     */
    private void loadNotices(FetchChildNoticeListInput noticeInput, final boolean doRefresh) {
        showDialog();

        // The request runs on the IO scheduler and its callbacks run on the main thread, so they
        // can touch the list view and show toasts directly.
        noticeSubscription = WebService.get().getParentMessages(noticeInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ParentMessageListInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtils.showToast(getActivity(), R.string.fetch_notice_failed);
                // The pull indicator is ended on every path. Without this, a failed pull would
                // leave the header spinning.
                noticeListView.onRefreshComplete();
            }

            @Override
            public void onNext(ParentMessageListInfo info) {
                hideLoading();
                // A nonzero retcode counts as a failure. The adapter is left unchanged, so the
                // rows already shown stay.
                if (info.retcode != 0) {
                    ToastUtils.showToast(getActivity(), R.string.fetch_notice_failed);
                    noticeListView.onRefreshComplete();
                } else {
                    // If notices is null, appendNotices ignores it, so even a refresh keeps the
                    // old rows.
                    noticeAdapter.appendNotices(info.data.notices, doRefresh);
                    noticeListView.onRefreshComplete();
                }
            }
        });

    }

    private void initListView() {
        noticeListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
        // BOTH turns on both gestures: pulling down calls onPullDownToRefresh and pulling up calls
        // onPullUpToRefresh.
        noticeListView.setMode(PullToRefreshBase.Mode.BOTH);
        noticeListView.setOnRefreshListener(this);
        noticeListView.setOnItemClickListener(this);

        // The adapter starts with its own empty mutable list, which appendNotices later clears and
        // fills.
        noticeAdapter = new NoticeAdapter(getActivity(), new ArrayList<ParentMessageListInfo.NoticeItem>());
        noticeListView.setAdapter(noticeAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notice;
    }

    @Override
    protected void initArgs(Bundle intent) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        initListView();

        noticeInput = new FetchChildNoticeListInput();
        // lastid 0 is the value that every first-page load uses.
        noticeInput.lastid = 0;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // NoticeAdapter.getItem returns an empty NoticeItem instead of null for an out-of-range
        // position, so this null check does not filter those positions.
        ParentMessageListInfo.NoticeItem noticeItem = (ParentMessageListInfo.NoticeItem) parent.getAdapter().getItem(position);
        if (noticeItem != null) {
            Intent intent = new Intent(getActivity(), ChildNoticeDetailActivity.class);
            // The whole item goes into the intent under "FORWARD_DATA", including the
            // content_model that getView stored on it.
            intent.putExtra("FORWARD_DATA", noticeItem);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to 0 and passing doRefresh true reloads from the start and discards the loaded
        // rows.
        noticeInput.lastid = 0;
        loadNotices(noticeInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The id of the last row becomes the cursor. For example, if the list ends with id 57, the
        // request carries lastid 57 and the response is appended. On an empty list getLastId gives
        // 0, so the first page is requested but appended.
        noticeInput.lastid = noticeAdapter.getLastId();
        loadNotices(noticeInput, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // lastid is reset here, so the request fetches the first page and its response replaces
        // the list.
        noticeInput.lastid = 0;
        loadNotices(noticeInput, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unsubscribed, no callback will run to hide the loading indicator or end the pull,
        // so both are done here. The check skips this when nothing is pending.
        if (noticeSubscription != null && !noticeSubscription.isUnsubscribed()) {
            noticeSubscription.unsubscribe();
            hideLoading();
            noticeListView.onRefreshComplete();
        }
    }

    /**
     * Binds notice rows from a list that only appendNotices changes. getLastId reads the same list
     * to build the pull-up cursor.
     */
    private class NoticeAdapter extends BaseAdapter {
        private Context context;
        private List<ParentMessageListInfo.NoticeItem> notices;

        private NoticeAdapter(Context context, List<ParentMessageListInfo.NoticeItem> noticeItems) {
            this.context = context;
            this.notices = noticeItems;
        }

        /**
         * Returns 0 when the list is empty, which is the same value the refresh paths use for the
         * first page.
         */
        private int getLastId() {
            if (notices == null || notices.size() < 1) {
                return 0;
            } else {
                return notices.get(notices.size() - 1).id;
            }
        }

        /**
         * clear applies only when a non-null list arrives. The existing rows are removed in the
         * same step as the new ones are added, and a single notifyDataSetChanged follows.
         */
        private void appendNotices(List<ParentMessageListInfo.NoticeItem> notices, boolean clear) {
            if (notices != null) {
                if (clear) {
                    this.notices.clear();
                }
                this.notices.addAll(notices);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return notices == null ? 0 : notices.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position yields a fresh empty NoticeItem rather than throwing or
            // returning null.
            return notices == null || position >= notices.size() || position < 0 ? new ParentMessageListInfo.NoticeItem() : notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated once and its child views are cached in a
            // ViewHolder stored as the tag, so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_notice_list, null);
                holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.user_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
                holder.subjectView = (TextView) convertView.findViewById(R.id.subject_name);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.unreadDot = (ImageView) convertView.findViewById(R.id.iv_point);
                holder.voiceIcon = (TextView) convertView.findViewById(R.id.voice_icon);
                holder.imageIcon = (TextView) convertView.findViewById(R.id.image_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads the list directly rather than through getItem, so position must be below
            // getCount.
            ParentMessageListInfo.NoticeItem noticeItem = notices.get(position);
            if (noticeItem != null) {
                if (!TextUtils.isEmpty(noticeItem.avatar_url)) {
                    holder.avatarView.setImageURI(Uri.parse(noticeItem.avatar_url));
                } else {
                    // A null URI clears the image. Otherwise a recycled row would keep the avatar
                    // of the notice it showed before.
                    holder.avatarView.setImageURI((Uri) null);
                }

                // The unread dot is hidden once the parent has seen the notice. Both branches set
                // visibility because rows are reused.
                if (noticeItem.parent_already_seen) {
                    holder.unreadDot.setVisibility(View.GONE);
                } else {
                    holder.unreadDot.setVisibility(View.VISIBLE);
                }

                holder.nameView.setText(noticeItem.createrrealname);
                holder.subjectView.setText(noticeItem.subject_name);
                // The content model is parsed from content on every bind and stored back on the
                // item.
                noticeItem.content_model = ParentMessageListInfo.getContent_model(noticeItem.content);
                if (!TextUtils.isEmpty(noticeItem.content_model.text)) {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(noticeItem.content_model.text);
                } else {
                    holder.textView.setVisibility(View.GONE);
                }

                // The voice and image icons only mark that the notice has attachments. They appear
                // when the matching list is non-empty.
                if (noticeItem.content_model.voice.size() > 0) {
                    holder.voiceIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.voiceIcon.setVisibility(View.GONE);
                }
                if (noticeItem.content_model.img.size() > 0) {
                    holder.imageIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.imageIcon.setVisibility(View.GONE);
                }

                holder.timeView.setText(ParentsUtils.formatDate(noticeItem.createtime));
            }

            return convertView;
        }

        private class ViewHolder {
            private SimpleDraweeView avatarView;
            private TextView nameView;
            private TextView subjectView;
            private TextView textView;
            private TextView voiceIcon;
            private TextView imageIcon;
            private TextView timeView;
            private ImageView unreadDot;
        }
    }
}
