/*
 * Lists the parent's messages from the web service, paged by message id, and opens a message
 * detail screen on tap. Pull-down and onResume reset messageInput.lastid to 0 and replace the
 * list. Pull-up sets lastid to the id of the last loaded message and appends the response.
 * loadMessages runs the request on an IO thread and handles the result on the main thread, ending
 * the pull indicator on every outcome. Each row's text is built from a string resource with HTML
 * in it, and the resource used depends on whether the message has been notified. The pending
 * request is cancelled when the view is destroyed.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.parents.activity.ParentMessageDetailActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchParentMessageListInput;
import edu.evbetra.parents.model.ParentMessageListInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentMessageListFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pullListView;

    private FetchParentMessageListInput messageInput;
    private MessageAdapter messageAdapter;
    /**
     * Holds the latest request so onDestroyView can cancel it.
     */
    private Subscription messageSubscription;

    private void loadMessages(FetchParentMessageListInput messageInput, final boolean doRefresh) {
        showDialog();
        // The request runs on the IO scheduler and its callbacks run on the main thread, where the
        // list and toasts are updated.
        messageSubscription = WebService.get().getParentMessageList(messageInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ParentMessageListInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                pullListView.onRefreshComplete();
                ToastUtils.showToast(getActivity(), R.string.fetch_message_failed);
            }

            @Override
            public void onNext(ParentMessageListInfo info) {
                hideLoading();
                // A nonzero retcode counts as a failure and leaves the adapter unchanged.
                if (info.retcode != 0) {
                    ToastUtils.showToast(getActivity(), R.string.fetch_message_failed);
                    pullListView.onRefreshComplete();
                } else {
                    // doRefresh true replaces the rows and false appends them. If notices is null,
                    // the rows are kept unchanged.
                    messageAdapter.appendMessages(info.data.notices, doRefresh);
                    pullListView.onRefreshComplete();
                }
            }
        });
    }

    private void initListView() {
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
        // BOTH routes pull-down to onPullDownToRefresh and pull-up to onPullUpToRefresh.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnItemClickListener(this);

        messageAdapter = new MessageAdapter(getActivity(), new ArrayList<ParentMessageListInfo.NoticeItem>());
        pullListView.setAdapter(messageAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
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

        // lastid is not set here. onResume sets it to 0 before the first load.
        messageInput = new FetchParentMessageListInput();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ParentMessageListInfo.NoticeItem noticeItem = (ParentMessageListInfo.NoticeItem) parent.getAdapter().getItem(position);
        if (noticeItem != null) {
            Intent intent = new Intent(this.getActivity(), ParentMessageDetailActivity.class);
            // Only the ids and the notified flag are passed: rel_id as "comment_id" and id as
            // "message_id", not the whole item.
            intent.putExtra("comment_id", noticeItem.rel_id);
            intent.putExtra("notified", noticeItem.notified);
            intent.putExtra("message_id", noticeItem.id);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        messageInput.lastid = 0;
        loadMessages(messageInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The last row's id is the cursor. For example, a list ending with id 120 requests lastid
        // 120 and appends the result. An empty list gives 0.
        messageInput.lastid = messageAdapter.getLastId();
        loadMessages(messageInput, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs every time the fragment comes back, so the list is reloaded from the first
        // page each time.
        messageInput.lastid = 0;
        loadMessages(messageInput, true);
    }

    @Override
    public void onDestroyView() {
        // The pending request is cancelled only here, so one started in onResume can still deliver
        // while the fragment is paused, as long as its view exists.
        if (messageSubscription != null) {
            messageSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private class MessageAdapter extends BaseAdapter {

        private Context context;
        private List<ParentMessageListInfo.NoticeItem> messages;

        private MessageAdapter(Context context, List<ParentMessageListInfo.NoticeItem> messages) {
            this.context = context;
            this.messages = messages;
        }

        /**
         * Returns 0 for an empty list, the same value a first-page load uses.
         */
        private int getLastId() {
            if (messages == null || messages.size() < 1) {
                return 0;
            } else {
                return messages.get(messages.size() - 1).id;
            }
        }

        /**
         * A null list leaves the messages unchanged. Otherwise clear decides whether the new
         * messages replace the rows or follow them.
         */
        private void appendMessages(List<ParentMessageListInfo.NoticeItem> notices, boolean clear) {
            if (notices != null) {
                if (clear) {
                    messages.clear();
                }
                messages.addAll(notices);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position yields an empty NoticeItem rather than null or an
            // exception.
            return messages == null || position >= messages.size() || position < 0 ? new ParentMessageListInfo.NoticeItem() : messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its views are cached in a ViewHolder stored as the
            // tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_message_list, null);
                holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.user_avatar);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ParentMessageListInfo.NoticeItem noticeItem = messages.get(position);
            if (noticeItem != null) {
                if (!TextUtils.isEmpty(noticeItem.avatar_url)) {
                    holder.avatarView.setImageURI(Uri.parse(noticeItem.avatar_url));
                } else {
                    // A null URI clears the avatar, so a recycled row does not show the previous
                    // message's picture.
                    holder.avatarView.setImageURI((Uri) null);
                }

                holder.timeView.setText(ParentsUtils.formatShortDateTime(noticeItem.createtime));
                // The content model is parsed from content on every bind and stored on the item,
                // and it supplies type_msg and text for the row string.
                noticeItem.content_model = ParentMessageListInfo.getContent_model(noticeItem.content);

                // notified chooses between two string resources. Both take the sender name,
                // message type and text in that order, and the result is parsed as HTML for the
                // row.
                String content = noticeItem.notified ? getString(R.string.parent_message_reply_checked, noticeItem.createrrealname, noticeItem.content_model.type_msg, noticeItem.content_model.text) :
                        getString(R.string.parent_message_reply_color, noticeItem.createrrealname, noticeItem.content_model.type_msg, noticeItem.content_model.text);
                holder.contentView.setText(HtmlUtils.fromHtml(content));
            }

            return convertView;
        }

        private class ViewHolder {
            private SimpleDraweeView avatarView;
            private TextView contentView;
            private TextView timeView;
        }
    }
}
