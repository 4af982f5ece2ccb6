package edu.evbetra.subject.ui;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.subject.R;
import edu.evbetra.subject.SubjectNode;

import java.util.Map;

/**
 * Grid adapter that shows each SubjectNode's icon, name and unread badge, and hands the clicked
 * node to the click listener.
 */
public class SubjectChooseApdater extends BaseRecyclerAdapter<SubjectNode, SubjectChooseApdater.ViewHolder> {

    private ValueConsumer<SubjectNode> clickListener;
    @Nullable
    private Map<Long, Long> unreadMap;

    @Override
    protected int getItemLayout() {
        return R.layout.subject_item_choose_subject;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.getContext().getApplicationContext();
        final SubjectNode node = mDatas.get(position);
        String url = node.getIcon().getIcon();
        if (!TextUtils.isEmpty(url)) {
            holder.mIvIcon.setImageURI(url);
        }

        long unreadCount = getUnreadCount(node.getId());
        // Both zero and the -1 returned for unknown ids hide the badge; GONE is set explicitly
        // because recycled holders may still show a previous count.
        if (unreadCount > 0) {
            holder.tv_unread_count.setVisibility(View.VISIBLE);
            holder.tv_unread_count.setText(unreadCount + "");
        } else {
            holder.tv_unread_count.setVisibility(View.GONE);
        }

        holder.mTvName.setText(node.getName());
        // The listener is read at click time, so one set after binding still applies.
        holder.itemView.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.accept(node);
            }
        });
    }

    /**
     * Returns -1 when no map is set or the id has no entry.
     */
    private long getUnreadCount(long id) {
        if (unreadMap != null) {
            // The long id is boxed to Long, so only Long keys match.
            Long unreadCount = unreadMap.get(id);
            if (unreadCount != null) {
                return unreadCount;
            }
        }
        return -1L;
    }


    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public void setClickListener(ValueConsumer<SubjectNode> clickListener) {
        this.clickListener = clickListener;
    }

    public void setUnreadMap(@Nullable Map<Long, Long> unreadMap) {
        this.unreadMap = unreadMap;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mIvIcon;
        TextView mTvName;
        TextView tv_unread_count;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvName = itemView.findViewById(R.id.tv_name);
            tv_unread_count = itemView.findViewById(R.id.tv_unread_count);
        }
    }

    public SubjectChooseApdater() {
        super(null);
    }
}
