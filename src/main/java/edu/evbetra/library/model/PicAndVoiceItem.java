/*
 * Serializable picture entry; the constructor sets only img, so hasteachermodify starts at 0 and
 * teachervoice at null.
 */
package edu.evbetra.library.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一张解题过程图片及老师对它的语音批注。
 */
public class PicAndVoiceItem implements Serializable {
    public String img;
    /**
     * 老师是否批改过这张图片，1 为批改过。
     */
    public int hasteachermodify;
    public List<VoiceItem> teachervoice;

    public PicAndVoiceItem(String img) {
        this.img = img;
    }
}
