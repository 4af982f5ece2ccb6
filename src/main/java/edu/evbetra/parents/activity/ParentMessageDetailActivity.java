/*
 * Shows one comment on an article or lesson with its replies, lets the user post a reply, and
 * opens the item the comment belongs to. initData turns the Intent extras into three request
 * objects. setContentView then finds the views, fetches the comment and, when the message is not
 * yet marked notified, reports it as read. The fetched result fills the header, the main comment
 * and the ReplyAdapter, and is kept in commentDetail and articleData for the open-item button.
 * Tapping the comment or a reply sets the reply target in sendInput, and a successful send reloads
 * the comment.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ActivityWindowHelper;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchOneCommentInput;
import edu.evbetra.parents.model.InformationListInfo;
import edu.evbetra.parents.model.OneCommentDetailInfo;
import edu.evbetra.parents.model.ReportMessageCheckedInput;
import edu.evbetra.parents.model.SendCommentInfo;
import edu.evbetra.parents.model.SendCommentInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 消息详情页面
 */
public class ParentMessageDetailActivity extends BaseActivity2 implements View.OnClickListener {
    private SimpleDraweeView coverImage;
    private TextView titleView;
    private TextView timeView;
    private SimpleDraweeView avatarImage;
    private TextView nameView;
    private TextView replyTimeView;
    private TextView contentView;
    private ReplyAdapter replyAdapter;

    private EditText replyInput;
    private FetchOneCommentInput commentInput;
    private ReportMessageCheckedInput reportInput;
    /**
     * Shared by the reply click handlers and the send button: its id holds "comment_<id>" or
     * "reply_<id>" for whichever target was tapped last, and that value stays across sends.
     */
    private SendCommentInput sendInput;
    // 跳转文章详情页需要的信息
    private InformationListInfo.InformationData articleData;
    /**
     * Stays null until a fetch succeeds, so until then the open-item button does nothing.
     */
    private OneCommentDetailInfo commentDetail;
    private boolean isNotified;
    private Subscription commentSubscription;
    private Subscription sendSubscription;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parent_message_detail;
    }

    @Override
    protected void initData() {
        sendInput = new SendCommentInput();
        commentInput = new FetchOneCommentInput();
        reportInput = new ReportMessageCheckedInput();
        // A missing id extra falls back to 0, and that 0 is still sent to the server.
        reportInput.id = getIntent().getIntExtra("message_id", 0);
        commentInput.comment_id = getIntent().getIntExtra("comment_id", 0);
        // Defaults to true, so when the extra is missing no read report is sent.
        isNotified = getIntent().getBooleanExtra("notified", true);
    }

    @Override
    protected void setContentView() {
        initViews();
        // Relies on initData having already built commentInput.
        loadComment(commentInput);
        // The read report runs alongside the fetch and its outcome is never shown.
        if (!isNotified) {
            reportChecked(reportInput);
        }
    }

    private void initViews() {
        // 顶部信息区
        coverImage = (SimpleDraweeView) findViewById(R.id.sd_cover);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        // 中间一条内容
        avatarImage = (SimpleDraweeView) findViewById(R.id.user_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        replyTimeView = (TextView) findViewById(R.id.reply_time);
        contentView = (TextView) findViewById(R.id.tv_content);
        // 中间回复区
        RecyclerView replyView = (RecyclerView) findViewById(R.id.lv_item_homework1_content);
        replyView.setLayoutManager(new LinearLayoutManager(this));
        replyAdapter = new ReplyAdapter(this, new ArrayList<>());
        replyView.setAdapter(replyAdapter);
        // 底部回复区
        replyInput = (EditText) findViewById(R.id.et_recommend);
        findViewById(R.id.tv_send).setOnClickListener(this);
        // 回复评论和跳转到文章详情页面
        findViewById(R.id.view_replay).setOnClickListener(this);
        findViewById(R.id.view_article).setOnClickListener(this);
    }


    private void loadComment(FetchOneCommentInput input) {
        showProgressDialog(R.string.loading);
        // The request runs on an IO thread and its result is delivered on the main thread, so the
        // subscriber can update views. Each call overwrites commentSubscription, so onDestroy can
        // only cancel the most recent fetch.
        commentSubscription = WebService.get().getCommentDetail(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommentSubscriber());
    }

    private class CommentSubscriber extends Subscriber {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Only the dialog is closed. The views stay empty and commentDetail stays null, so the
            // open-item button stays inert.
            dismissProgressDialog();
        }

        @Override
        public void onNext(Object value) {
            // The cast assumes the service emits OneCommentDetailInfo.
            showComment((OneCommentDetailInfo) value);
        }

        public void showComment(OneCommentDetailInfo data) {
            dismissProgressDialog();
            bindComment(data);
            // Both fields are set only after binding, so the open-item button becomes active once
            // the views show data.
            articleData = toInformationData(data);
            commentDetail = data;
        }
    }

    private void bindComment(OneCommentDetailInfo data) {
        // Comments on a lesson cannot be answered, so the whole bottom send bar is hidden. The tap
        // targets still change the hint and the reply target.
        if ("lesson".equals(data.comment_obj.type)) {
            //课程没有评论
            findViewById(R.id.ll_send_commit).setVisibility(View.GONE);
        }
        // With an empty URL the image is left as it was instead of being cleared.
        if (!TextUtils.isEmpty(data.comment_obj.abstract_img)) {
            coverImage.setImageURI(Uri.parse(data.comment_obj.abstract_img));
        }
        titleView.setText(data.comment_obj.name);
        timeView.setText(ParentsUtils.formatDate(data.comment_obj.create_time));

        if (!TextUtils.isEmpty(data.data.avatar_url)) {
            avatarImage.setImageURI(Uri.parse(data.data.avatar_url));
        }
        nameView.setText(data.data.realname);
        replyTimeView.setText(ParentsUtils.formatShortDateTime(data.data.create_time));
        contentView.setText(data.data.content);

        // A null reply_data is ignored by setReplies, so replies from an earlier load stay on
        // screen.
        replyAdapter.setReplies(data.data.reply_data);
    }

    private void reportChecked(ReportMessageCheckedInput input) {
        // Fire-and-forget: the subscription is not kept, so onDestroy does not cancel it.
        WebService.get().updateMessageStatus(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportSubscriber());
    }

    private class ReportSubscriber extends Subscriber {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // silently ignored
        }

        @Override
        public void onNext(Object value) {
            handleReportResult((StatusCode) value);
        }

        public void handleReportResult(StatusCode data) {
            // silently ignored
        }
    }

    private void sendComment(SendCommentInput input) {
        // Text made only of whitespace is rejected, but accepted text is sent untrimmed.
        if (TextUtils.isEmpty(replyInput.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), R.string.resource_search_input);
            return;
        }
        input.content = replyInput.getText().toString();
        input.action = "set_comment";
        sendSubscription = WebService.get().postArticleComment(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SendSubscriber());
    }

    private class SendSubscriber extends Subscriber {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // The error toast is shown, the hint is reset and the typed text is kept. sendInput.id
            // still points at the last target.
            dismissProgressDialog();
            ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_error);
            replyInput.setHint(getString(R.string.resource_put_commend));
        }

        @Override
        public void onNext(Object value) {
            handleSendResult((SendCommentInfo) value);
        }

        public void handleSendResult(SendCommentInfo info) {
            dismissProgressDialog();
            // A retcode of 0 means success. Any other value shows the error toast and leaves the
            // typed text in place for a retry.
            if (info.retcode != 0) {
                ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_error);
                return;
            }
            ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_ses);
            ActivityWindowHelper.hideKeyboard(ParentMessageDetailActivity.this);
            replyInput.setText("");
            replyInput.setHint(getString(R.string.resource_put_commend));
            // Reloading brings in the new reply. sendInput.id is not reset, so the next send goes
            // to the same target unless another one is tapped.
            loadComment(commentInput);
        }
    }

    /**
     * Copies only the cover image and id. This partial record is what the article page receives in
     * the "content" extra.
     */
    private InformationListInfo.InformationData toInformationData(OneCommentDetailInfo data) {
        InformationListInfo.InformationData articleData = new InformationListInfo.InformationData();
        articleData.abstract_img = data.comment_obj.abstract_img;
        articleData.id = data.comment_obj.id;
        return articleData;
    }

    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        private TextView replyText;

        private ReplyViewHolder(View view) {
            super(view);
            replyText = (TextView) view.findViewById(R.id.tv_reply);
        }
    }

    private class ReplyAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<OneCommentDetailInfo.ReplyData> replies;

        private ReplyAdapter(Context context, List<OneCommentDetailInfo.ReplyData> replies) {
            this.context = context;
            this.replies = replies;
        }

        private void setReplies(List<OneCommentDetailInfo.ReplyData> replies) {
            // The list passed to the constructor is reused and refilled in place, so the adapter
            // keeps one list instance.
            if (replies == null) return;
            this.replies.clear();
            this.replies.addAll(replies);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return replies == null ? 0 : replies.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindReplyHolder((ReplyViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReplyHolder(parent, viewType);
        }

        public ReplyViewHolder createReplyHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_notice_reply, parent, false);
            return new ReplyViewHolder(view);
        }

        public void bindReplyHolder(ReplyViewHolder holder, int position) {
            // A null entry is skipped and binds nothing, so a recycled holder keeps its previous
            // text and listener.
            OneCommentDetailInfo.ReplyData reply = replies.get(position);
            if (reply != null) {
                String replyString;
                // Without reply_realname the two-argument format is used; otherwise the
                // three-argument one names who was answered. The result is parsed as HTML before
                // display.
                if (TextUtils.isEmpty(reply.reply_realname)) {
                    replyString = getString(R.string.parent_single_comment, reply.realname, reply.content);
                } else {
                    replyString = getString(R.string.parent_comment_reply, reply.realname, reply.reply_realname, reply.content);
                }
                holder.replyText.setText(HtmlUtils.fromHtml(replyString));
                // The user's own replies get their listener cleared. Without that, a recycled
                // holder would keep the click listener from another row.
                if (!reply.is_self) {
                    holder.replyText.setOnClickListener(new ReplyClickListener(reply));
                } else {
                    holder.replyText.setOnClickListener(null);
                }
            }
        }

        private class ReplyClickListener implements View.OnClickListener {
            private OneCommentDetailInfo.ReplyData reply;

            private ReplyClickListener(OneCommentDetailInfo.ReplyData reply) {
                this.reply = reply;
            }

            @Override
            public void onClick(View v) {
                ActivityWindowHelper.showKeyboard(replyInput);
                replyInput.setHint(getString(R.string.reply_to, reply.realname));
                // For example, reply_id 42 gives the target "reply_42", which the send button then
                // posts to.
                sendInput.id = "reply_" + reply.reply_id;
            }
        }
    }


    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.message_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // If no target was tapped, the reply goes to the main comment; for example,
                // comment_id 7 gives "comment_7".
                if (TextUtils.isEmpty(sendInput.id)) {
                    sendInput.id = "comment_" + commentInput.comment_id;
                }
                sendComment(sendInput);
                break;
            case R.id.view_replay:
                ActivityWindowHelper.showKeyboard(replyInput);
                // The hint uses the name currently shown, which is empty before the fetch
                // completes.
                replyInput.setHint(getString(R.string.reply_to, nameView.getText()));
                sendInput.id = "comment_" + commentInput.comment_id;
                break;
            case R.id.view_article:
                // 跳转到文章详情页面
                if (commentDetail == null) {
                    break;
                }
                // A lesson opens the lesson page with its id. Any other type opens the article
                // page with the partial record built in showComment.
                if ("lesson".equals(commentDetail.comment_obj.type)) {//课程
                    startActivity(new Intent(this, ShareLessonDetailActivity.class).putExtra("lesson_id",commentDetail.comment_obj.id));
                } else {//文章
                    startActivity(new Intent(this, ParentArticleDetailActivity.class).putExtra("content", articleData));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The subscriptions only exist once a fetch or send has started, hence the null checks.
        if (commentSubscription != null) {
            commentSubscription.unsubscribe();
        }
        if (sendSubscription != null) {
            sendSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
