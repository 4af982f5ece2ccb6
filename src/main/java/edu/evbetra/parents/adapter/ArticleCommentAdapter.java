/*
 * Shows an article's comments in a RecyclerView and reorders them so that well-liked ones come
 * first. Each row shows the author, avatar, text, reply count, time and thumb state. setItems
 * builds the display order before handing the list to the base adapter, whose items list every
 * other method reads by position. Row clicks and thumb clicks are only forwarded through
 * ArticleCommentListener. The owner reports results back through updateThumb and updateReplies,
 * which patch one item in place and rebind just that row.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.parents.model.ArticleCommentInfo;
import edu.evbetra.parents.model.ArticleReplyInfo;
import edu.evbetra.parents.model.DataArticleItem;
import edu.evbetra.parents.model.OneCommentDetailInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import rx.Observable;

public class ArticleCommentAdapter extends BaseRecyclerAdapter2<DataArticleItem, ArticleCommentAdapter.ArticleCommentHolder> {

    private Context context;
    ArticleCommentListener listener;
    /**
     * Number of comments that the last setItems placed in the top group; 0 when no comment has
     * more than six thumbs.
     */
    private int topCount;

    public ArticleCommentAdapter(Collection<DataArticleItem> items, Context context){
        super(items);
        this.context = context;
    }

    @Override
    protected ArticleCommentHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    /**
     * Replaces the stored replies of the item at position with info.data. It reuses the item's
     * existing list and creates one only when reply_data is null. A null info.data leaves the item
     * with an empty list. position must be a valid index into the current items.
     */
    public void updateReplies(int position, ArticleReplyInfo info){
        List<ArticleCommentInfo.ReplyDataItem> replies = items.get(position).reply_data;
        if(replies == null){
            replies = new ArrayList<>();
            items.get(position).reply_data = replies;
        }
        replies.clear();
        if(info.data != null){
            replies.addAll(info.data);
        }
        notifyItemChanged(position);
    }

    /**
     * Copies only the two thumb fields from a freshly fetched comment detail onto the item at
     * position, then rebinds that row so the count, colour and icon change together.
     */
    public void updateThumb(int position, OneCommentDetailInfo.CommentData data){
        items.get(position).thumb_self = data.thumb_self;
        items.get(position).thumb_up = data.thumb_up;
        notifyItemChanged(position);
    }

    public void setListener(ArticleCommentListener listener) {
        this.listener = listener;
    }

    /**
     * The input is traversed twice, so it must be a collection that can be iterated again. Each
     * toList emits a single list, so the hasNext fallbacks only matter if no list comes out.
     * Example: thumb counts 3, 10, 8, 7 in that order give a top group of 10, 8, 7, then 3, and
     * topCount becomes 3. With eight comments above six thumbs, the two least liked drop into the
     * rest, which keeps its incoming order.
     */
    @Override
    public void setItems(Collection<DataArticleItem> items) {
        // Comments with more than six thumbs (at most six, most liked first) are placed on top.
        Iterator<List<DataArticleItem>> bestIterator = Observable.from(items).filter(item -> item.thumb_up > 6)
                .sorted((item1, item2) -> item2.thumb_up - item1.thumb_up).take(6)
                .toList().toBlocking().toIterable().iterator();
        List<DataArticleItem> allItems = bestIterator.hasNext() ? bestIterator.next() : new ArrayList<>();
        // The rest is every comment whose comment_id matches no top comment, so any other entry
        // that shares a top comment's id is left out entirely.
        Iterator<List<DataArticleItem>> othersIterator = Observable.from(items).filter(item -> {
            for (DataArticleItem bestItem : allItems) {
                if(item.comment_id == bestItem.comment_id){
                    return false;
                }
            }
            return true;
        }).toList().toBlocking().toIterable().iterator();
        List<DataArticleItem> othersItems = othersIterator.hasNext() ? othersIterator.next() : new ArrayList<>();
        topCount = allItems.size();
        // A fresh list is built, so the caller's collection is not reordered.
        List<DataArticleItem> sortedItems = new ArrayList<>();
        sortedItems.addAll(allItems);
        sortedItems.addAll(othersItems);
        super.setItems(sortedItems);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_comment_article;
    }

    protected ArticleCommentHolder createHolder(View itemView) {
        return new ArticleCommentHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ArticleCommentHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ArticleCommentHolder holder, final int position) {
        final DataArticleItem item = items.get(position);
        // A comment with empty content only hides the avatar and reply count; the rest of the
        // binding is skipped for that row.
        if(TextUtils.isEmpty(item.content)){
            //This is a invalid content.
            holder.avatarView.setVisibility(View.GONE);
            holder.replyCountView.setVisibility(View.GONE);
        }else{
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.realname);
            String url = item.avatar_url;
            if(!TextUtils.isEmpty(url)){
                holder.avatarView.setImageURI(Uri.parse(url));
            }else{
                holder.avatarView.setImageURI(Uri.parse("res://" + ParentsUtils.getPackageName() + "/2131231470"));
            }
            holder.contentView.setText(item.content);
            // A reply_count of 0 or less hides the counter; a count of 3 fills the
            // comment_reply_count format with 3.
            if(item.reply_count > 0){
                holder.replyCountView.setVisibility(View.VISIBLE);
                holder.replyCountView.setText(context.getString(R.string.comment_reply_count, item.reply_count));
            }else{
                holder.replyCountView.setVisibility(View.GONE);
            }
            holder.timeView.setText(ParentsUtils.formatShortDateTime(item.create_time));
            // The listener receives the position captured at bind time together with the item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onCommentClick(position, item);
                    }
                }
            });

            holder.thumbCount.setText(item.thumb_up + "");
            // thumb_self 0 picks comment_thumb_normal and revoke_thumb_icon; any other value picks
            // comment_thumb_press and comment_thumb_icon.
            holder.thumbCount.setTextColor(context.getResources().getColor( item.thumb_self == 0
                    ? R.color.comment_thumb_normal : R.color.comment_thumb_press));
            holder.thumbIcon.setBackgroundResource(item.thumb_self == 0 ? R.drawable.revoke_thumb_icon : R.drawable.comment_thumb_icon);
            holder.thumbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The click only chooses between onThumbUp and onThumbDown by thumb_self.
                        // Nothing on the item changes here, so the row looks the same until
                        // updateThumb is called.
                        if(item.thumb_self == 0){
                            listener.onThumbUp(position, item.comment_id);
                        }else{
                            listener.onThumbDown(position, item.comment_id);
                        }
                    }
                }
            });
            // Only the first row hides its divider. Both branches set visibility because holders
            // are recycled between positions.
            if(position == 0){
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the row's views once, when the row layout is inflated.
     */
    public static class ArticleCommentHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private SimpleDraweeView avatarView;
        private TextView replyCountView;
        private TextView timeView;
        private TextView contentView;
        public LinearLayout thumbLayout;
        public ImageView thumbIcon;
        public TextView thumbCount;
        private View divider;

        public ArticleCommentHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_teacher_name);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sv_teacher_image);
            replyCountView = (TextView) itemView.findViewById(R.id.tv_reply_count);
            timeView = (TextView) itemView.findViewById(R.id.tv_publish_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
            thumbLayout = (LinearLayout) itemView.findViewById(R.id.ll_thumb);
            thumbIcon = (ImageView) itemView.findViewById(R.id.iv_thumb);
            thumbCount = (TextView) itemView.findViewById(R.id.tv_thumb);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Callbacks for row taps and thumb toggles; the thumb callbacks carry the comment's comment_id
     * along with its position.
     */
    public interface ArticleCommentListener{
        public void onCommentClick(int position, DataArticleItem item);
        public void onThumbUp(int position, int comment_id);
        public void onThumbDown(int position, int comment_id);
    }
}
