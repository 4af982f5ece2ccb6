/*
 * Lists the replies under a single lesson comment. The comment's reply_data becomes the adapter's
 * items, and the comment itself is kept so that a tapped row can report it. Each reply appears as
 * one formatted rich-text line, and replies marked is_self are not clickable. setComment swaps the
 * comment and its reply list together.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.parents.model.ShareLessonCommentInfo;

public class InnerCommentAdapter extends BaseRecyclerAdapter2<ShareLessonCommentInfo.ReplyData, InnerCommentAdapter.InnerCommentHolder> {

    private Context context;
    private ShareLessonCommentInfo.CommentData comment;
    InnerCommentListener listener;

    /**
     * comment must not be null; its reply_data becomes the initial items.
     */
    public InnerCommentAdapter(ShareLessonCommentInfo.CommentData comment, Context context){
        super(comment.reply_data);
        this.comment = comment;
        this.context = context;
    }

    @Override
    protected InnerCommentHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    public void setListener(InnerCommentListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_inner_comment;
    }

    protected InnerCommentHolder createHolder(View itemView) {
        return new InnerCommentHolder(itemView);
    }

    @Override
    public void onBindViewHolder(InnerCommentHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(InnerCommentHolder holder, final int position) {
        ShareLessonCommentInfo.ReplyData item = items.get(position);
        String content;
        // With no reply_realname, the single-comment format takes realname and content. Otherwise
        // the reply format takes realname, reply_realname and content in that order, naming both
        // the author and the person replied to.
        if(TextUtils.isEmpty(item.reply_realname)){
            content = context.getString(R.string.parent_single_comment, item.realname, item.content);
        }else{
            content = context.getString(R.string.parent_comment_reply, item.realname, item.reply_realname, item.content);
        }
        holder.nameView.setText(HtmlUtils.toRichText(content));

        // Own replies cannot be replied to.
        if(!item.is_self){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The callback receives the parent comment, not the tapped reply.
                        listener.onReplyClick(position, comment);
                    }
                }
            });
        }else{
            // Clearing the listener alone does not undo the clickable state set by an earlier bind
            // of this recycled view, so clickability is switched off explicitly.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    /**
     * Keeps comment and items in step, so later clicks report the comment whose replies are shown.
     */
    public void setComment(ShareLessonCommentInfo.CommentData comment) {
        this.comment = comment;
        super.setItems(comment.reply_data);
    }

    public class InnerCommentHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView contentView;

        public InnerCommentHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_replay_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_replay_content);
        }
    }

    public interface InnerCommentListener{
        public void onReplyClick(int position, ShareLessonCommentInfo.CommentData comment);
    }
}
