/*
 * Serializable video entry; selected, is_playing, duration and progress start as false or 0 until
 * the list sets them.
 */
package edu.evbetra.library.model;

import java.io.Serializable;

/**
 * 一个视频（或录音）条目。url、title 来自服务器的 videoobjlist；其余字段是列表显示时的本地状态。
 */
public class VideoInfo implements Serializable {
    public String url;
    public String title;
    /**
     * 观看次数。
     */
    public int view_count;
    /**
     * 列表中是否为当前选中项。
     */
    public boolean selected;
    /**
     * 是否正在播放。
     */
    public boolean is_playing;
    /**
     * 时长与播放进度，毫秒。
     */
    public int duration;
    public int progress;
}
