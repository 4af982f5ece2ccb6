/*
 * Groups the views of one video item as public fields with no logic: the player, its media
 * controller, a header, a background image and a background view.
 */
package edu.evbetra.parents.model;

import android.view.View;
import android.widget.ImageView;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

public class VideoViewHolder {
        public UniversalVideoView videoView;
        public UniversalMediaController mediaController;
        public View videoHeader;
        public ImageView videoBkg;
        public View bgView;
}
