/*
 * Binds VideoInfo items to RecyclerView rows with a title, an optional watch count and a subject
 * background picked from the topic id given at construction. Row taps go to an
 * OnVideoClickListener with the bound position and video. Holder creation and binding route
 * through newViewHolder and bindVideo.
 */
package edu.evbetra.parents.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.Collection;

public class VideoAdapter2 extends BaseRecyclerAdapter2<VideoInfo, VideoAdapter2.VideoViewHolder2> {
    /**
     * Fixed for the adapter's lifetime, so every row gets the same subject background.
     */
    private long topicId;
    private OnVideoClickListener listener;

    public VideoAdapter2(Collection<VideoInfo> videos, long topicId) {
        super(videos);
        this.topicId = topicId;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    public void bindVideo(VideoViewHolder2 holder, final int position) {
       final VideoInfo video = items.get(position);
        holder.nameView.setText(video.title);
        // A count of zero or less hides the count view. Visibility is set on both paths, so a
        // recycled row does not keep an old count.
        if (video.view_count > 0) {
            String watchCount = holder.itemView.getContext().getString(R.string.watch_count_format, video.view_count);
            holder.watchCountView.setText(watchCount);
            holder.watchCountView.setVisibility(View.VISIBLE);
        } else {
            holder.watchCountView.setVisibility(View.GONE);
        }
        ParentsUtils.setSubjectBackground(holder.backgroundView, topicId);

        // position and video are captured at bind time. The listener is checked on each tap, so it
        // may be set after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, video);
                }
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.item_topic_video;
    }

    /**
     * A subclass holder must extend VideoViewHolder2, since onBindViewHolder casts to it.
     */
    protected VideoViewHolder2 newViewHolder(View view) {
        return new VideoViewHolder2(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder2) holder, position);
    }

    public static class VideoViewHolder2 extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView watchCountView;
        public ImageView backgroundView;

        public VideoViewHolder2(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            watchCountView = (TextView) itemView.findViewById(R.id.tv_watch_count);
            backgroundView = (ImageView) itemView.findViewById(R.id.video_bkg_video);
        }
    }

    public interface OnVideoClickListener {
        void onItemClick(int position, VideoInfo videoInfo);
    }
}
