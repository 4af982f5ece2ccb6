/*
 * Lists videos in a RecyclerView, each row with a play button, a SeekBar for progress and a
 * duration label. playingPosition records which row was last started, with -1 for none. Play state
 * lives in the VideoInfo objects (is_playing, progress, duration): clicks, stopPlaying and
 * updateProgress change those fields, then ask the RecyclerView to rebind the affected rows.
 * PlayListener gets the tapped video and the one recorded before, and the caller can report
 * progress back through updateProgress.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<VideoInfo> videos;
    private PlayListener playListener = null ;
    /**
     * Index into videos of the playing row. Reset to -1 only by updateVideos.
     */
    private int playingPosition = -1;

    public interface PlayListener {
        public void onPlayChanged(VideoInfo video , VideoInfo prevPlaying);
    }



    public VideoAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
    }

    public static class VideoViewHolder2 extends RecyclerView.ViewHolder {
        private ImageView playButton;
        private SeekBar progressBar;
        private TextView durationView;


        public VideoViewHolder2(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            progressBar = (SeekBar) itemView.findViewById(R.id.seek_bar);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }

    public VideoViewHolder2 createVideoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_for_deacon, parent, false);
        return new VideoViewHolder2(view);
    }

    /**
     * Setting progress to duration fills the bar. playingPosition is kept, so a later
     * updateProgress still writes to this video.
     */
    public void stopPlaying() {
        if (playingPosition != -1) {
            VideoInfo video = videos.get(playingPosition);
            video.progress = video.duration;
            video.is_playing = false;
            notifyItemChanged(playingPosition);
        }
    }


    /**
     * Writes into the video at playingPosition and rebinds it. For example progress 30 with
     * duration 120 shows a bar with max 120 at 30. It does nothing when no row has been started.
     */
    public void updateProgress(int progress, int duration) {
        if (playingPosition != -1) {
            VideoInfo video = videos.get(playingPosition);
            video.progress = progress;
            video.duration = duration;
            notifyItemChanged(playingPosition);
        }
    }


    public void bindViewHolder(final VideoViewHolder2 holder, final int position) {
        final VideoInfo video = videos.get(position);
        if (null != video) {
            holder.durationView.setText(ParentsUtils.formatDuration(video.duration));
            // Max is set before progress because SeekBar clamps progress to the current max.
            holder.progressBar.setMax(video.duration);
            holder.progressBar.setProgress(video.progress);
            holder.playButton.setActivated(video.is_playing);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the recorded row toggles its play state, i.e. pause or resume.
                    if (playingPosition == position) {
                        videos.get(position).is_playing = !video.is_playing;
                        notifyItemChanged(position);
                    } else {
                        // Another row starts, the previous one is marked stopped, and both rows
                        // are rebound.
                        videos.get(position).is_playing = true;
                        if (playingPosition != -1) {
                            videos.get(playingPosition).is_playing = false;
                        }
                        notifyItemChanged(position);
                        notifyItemChanged(playingPosition);

                    }
                    if (null != playListener) {
                        VideoInfo curVideo = videos.get(position);
                        // Read before playingPosition changes. A tap on the same row therefore
                        // reports the same video as both current and previous.
                        VideoInfo prevVideo = playingPosition == -1 ? null : videos.get(playingPosition);
                        playListener.onPlayChanged(curVideo, prevVideo);
                    }
                    // E.g. with row 2 playing, a tap on row 5 calls onPlayChanged(video 5, video
                    // 2) and then records 5 here.
                    playingPosition = position;
                }
            });
        }
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Copies into the adapter's own list, which must be mutable. Null is ignored. playingPosition
     * is reset, as the old index does not refer to the new list.
     */
    public void updateVideos(List<VideoInfo> videos) {
        if (null != videos) {
            playingPosition = -1;
            this.videos.clear();
            this.videos.addAll(videos);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }
}
