/*
 * Lists comment-interaction messages in a pull-to-refresh list paged by message id, fetched
 * through getParentMessages with a FetchParentMessageListInput. A pull down, and every return to
 * the screen, reloads from lastid 0 and replaces the rows; a pull up appends the page after the
 * last loaded id. Each row shows an avatar, a short date-time and an HTML-rendered line whose
 * template and unread dot depend on the notified flag. Tapping a row opens
 * ParentMessageDetailActivity with the comment id, notified flag and message id.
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
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchParentMessageListInput;
import edu.evbetra.parents.model.ParentMessageListInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentInteractActivity extends BaseActivity2
        implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private MessageAdapter adapter;

    /**
     * Shared by all loads; only lastid is changed before each call.
     */
    private FetchParentMessageListInput request;

    /**
     * Mode BOTH enables pull down for the first page and pull up for the next; the adapter fills
     * its initial empty list in place.
     */
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        adapter = new MessageAdapter(this, new ArrayList<ParentMessageListInfo.NoticeItem>());
        listView.setAdapter(adapter);
    }

    /**
     * Fetches one page in the background. refresh true replaces the rows; false appends the page.
     */
    private void fetchMessages(FetchParentMessageListInput input, final boolean refresh) {
        Map<String, String> inputParams = input.toMap();
        Subscriber<ParentMessageListInfo> subscriber = new Subscriber<ParentMessageListInfo>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ParentsUtils.handleNetworkError(CommentInteractActivity.this.getApplicationContext(), e);
                // The refresh indicator is ended on error too, so the list does not stay in its
                // loading state.
                listView.onRefreshComplete();
            }

            @Override
            public void onNext(ParentMessageListInfo parentMessageListInfo) {
                handleMessageList(parentMessageListInfo);
            }

            private void handleMessageList(ParentMessageListInfo messageListInfo) {
                dismissProgressDialog();
                // A nonzero retcode is reported with a toast and leaves the current rows
                // untouched.
                if (messageListInfo.retcode != 0) {
                    ToastUtils.showToast(CommentInteractActivity.this.getApplicationContext(), R.string.fetch_message_failed);
                    listView.onRefreshComplete();
                } else {
                    // A null message list leaves the rows as they are, since appendMessages
                    // ignores it.
                    adapter.appendMessages(messageListInfo.data.notices, refresh);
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
        return R.layout.activity_comment_interact;
    }

    @Override
    protected void initData() {
        // lastid is not set here; onResume sets it to 0 before the first load.
        request = new FetchParentMessageListInput();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ParentMessageListInfo.NoticeItem ni = (ParentMessageListInfo.NoticeItem) parent.getAdapter().getItem(position);
        if (ni != null){
            Intent intent = new Intent(this, ParentMessageDetailActivity.class);
            // rel_id is passed as the comment id, alongside the message's own id and its notified
            // flag.
            intent.putExtra("comment_id", ni.rel_id);
            intent.putExtra("notified", ni.notified);
            intent.putExtra("message_id", ni.id);
            startActivity(intent);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        request.lastid = 0;
        fetchMessages(request, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Continues after the last loaded message's id; with no rows this is 0, the same as a
        // first-page load.
        request.lastid = adapter.lastMessageId();
        fetchMessages(request, false);
    }

    /**
     * Each return to the screen reloads the first page, so the notified state and dots come fresh
     * from the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        request.lastid = 0;
        fetchMessages(request, true);
    }

    @Override
    protected void setContentView() {
        initListView();
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.parent_title_content)).setText(R.string.comment_interact);
        ImageView back = (ImageView) findViewById(R.id.parent_title_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class MessageAdapter extends BaseAdapter {

        private Context context;
        private List<ParentMessageListInfo.NoticeItem> notices;

        private MessageAdapter(Context context, List<ParentMessageListInfo.NoticeItem> notices) {
            this.context = context;
            this.notices = notices;
        }

        /**
         * Id of the last row, used as the paging cursor; 0 when the list is empty.
         */
        private int lastMessageId() {
            if (notices == null || notices.size() < 1) {
                return 0;
            }
            return notices.get(notices.size() -1).id;
        }

        /**
         * A null page is ignored. A first page clears the rows before adding; a later page is
         * appended.
         */
        private void appendMessages(List<ParentMessageListInfo.NoticeItem> nis, boolean isFirstPage) {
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
            // Out-of-range positions return a fresh empty NoticeItem instead of throwing.
            if (notices == null || position >= notices.size() || position < 0) {
                return new ParentMessageListInfo.NoticeItem();
            }
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder viewHolder = null;
            // The row layout is inflated once and its views are cached in the tag for recycled
            // rows.
            if (convertView == null) {
                viewHolder = new MessageViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_message_list, null);
                viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.user_avatar);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.dot = (ImageView) convertView.findViewById(R.id.iv_point);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MessageViewHolder) convertView.getTag();
            }

            ParentMessageListInfo.NoticeItem ni = notices.get(position);
            if (ni != null) {
                if (!TextUtils.isEmpty(ni.avatar_url)) {
                    viewHolder.avatar.setImageURI(Uri.parse(ni.avatar_url));
                } else {
                    // Cleared when there is no URL, so a recycled row does not show the previous
                    // sender's avatar.
                    viewHolder.avatar.setImageURI((Uri) null);
                }
                viewHolder.timeText.setText(ParentsUtils.formatShortDateTime(ni.createtime));
                // Parses the raw content into content_model on the item. Its type_msg and text
                // fill the line below.
                ni.content_model = ParentMessageListInfo.getContent_model(ni.content);
                String text;
                // notified picks the message template and hides the dot; an un-notified message
                // uses the other template and shows the dot. Both templates take the sender name,
                // type_msg and text.
                if (ni.notified){
                    text = getString(R.string.parent_message_reply_checked, ni.createrrealname, ni.content_model.type_msg, ni.content_model.text);
                    viewHolder.dot.setVisibility(View.GONE);
                }else{
                    text = getString(R.string.parent_message_reply_color, ni.createrrealname, ni.content_model.type_msg, ni.content_model.text);
                    viewHolder.dot.setVisibility(View.VISIBLE);
                }

                // The formatted string is parsed as HTML, so markup in either template is rendered
                // rather than shown as text.
                viewHolder.contentText.setText(HtmlUtils.parseHtml(text));
            }
            return convertView;
        }

        private class MessageViewHolder {
            private SimpleDraweeView avatar;
            private TextView timeText;
            private TextView contentText;
            private ImageView dot;
        }
    }
}
