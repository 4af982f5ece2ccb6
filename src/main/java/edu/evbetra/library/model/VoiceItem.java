/*
 * Serializable voice record whose three fields default to null, null and 0.
 */
package edu.evbetra.library.model;

import java.io.Serializable;

/**
 * 一条语音：url 为网络地址，local 为本地文件路径（有则优先播放），time 为时长（秒）。
 */
public class VoiceItem implements Serializable {
    public String url;
    public String local;
    public int time;
}
