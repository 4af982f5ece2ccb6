// Stand-in for the holder class the code reaches in UniversalVideoView's package under an obfuscated name
// (library not served; the name here is descriptive): a screen's video header view and the video view in it.
package com.universalvideoview;

import android.view.View;

public class VideoHeaderInfo {
    public View headerView;
    public UniversalVideoView videoView;
}
