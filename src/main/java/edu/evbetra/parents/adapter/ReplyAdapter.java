/*
 * Lists the replies to one article comment. The adapter starts with an empty list and receives its
 * rows through the base adapter's setItems. Each reply appears as one rich-text line, and a tap
 * hands that reply object to ReplyClickListener.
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
import edu.evbetra.parents.model.OneCommentDetailInfo;

import java.util.ArrayList;

public class ReplyAdapter extends BaseRecyclerAdapter2<OneCommentDetailInfo.ReplyData, ReplyAdapter.ReplyHolder> {

    private Context context;
    private ReplyClickListener listener;

    public ReplyAdapter(Context context){
        super(new ArrayList<>());
        this.context = context;
    }

    @Override
    protected ReplyHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    public void setListener(ReplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_reply_news;
    }

    protected ReplyHolder createHolder(View itemView) {
        return new ReplyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReplyHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ReplyHolder holder, final int position) {
        final OneCommentDetailInfo.ReplyData reply = items.get(position);
        String content;
        // With no reply_realname, the single-comment format takes realname and content. Otherwise
        // the reply format takes realname, reply_realname and content, naming both the author and
        // the person replied to.
        if(TextUtils.isEmpty(reply.reply_realname)){
            content = context.getString(R.string.parent_article_single_comment, reply.realname, reply.content);
        }else{
            content = context.getString(R.string.parent_article_comment_reply, reply.realname, reply.reply_realname, reply.content);
        }
        holder.contentView.setText(HtmlUtils.toRichText(content));
        // The listener gets the reply captured at bind time rather than a position, so it works on
        // the data directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onReplyClick(reply);
                }
            }
        });
    }

    public class ReplyHolder extends RecyclerView.ViewHolder {

        private TextView contentView;

        public ReplyHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_replay_content);
        }
    }

    public interface ReplyClickListener{
        public void onReplyClick(OneCommentDetailInfo.ReplyData reply);
    }
}
