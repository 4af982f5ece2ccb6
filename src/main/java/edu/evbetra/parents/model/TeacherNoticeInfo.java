/*
 * Response model for teacher notices: data.notices lists NoticeItem entries with a subject id,
 * text content, id, creator name and a time string such as "13:06".
 */
package edu.evbetra.parents.model;

import java.util.List;

public class TeacherNoticeInfo {
    /**
     * data : {"notices":[{"subjectid":13,"content":"abc","id":1,"createrrealname":"化学老师","createtime":"13:06"},{"subjectid":13,"content":"bcd","id":2,"createrrealname":"化学老师","createtime":"13:06"}]}
     * msg :
     * retcode : 0
     */

    public Data data;
    public String msg;
    public int retcode;

    public static class VoiceItem {
        public float duration;
        public String url;
    }

    /**
     * Structured notice body with text plus image, video and voice lists; NoticeItem itself keeps
     * content as a plain string.
     */
    public static class NoticeContent {
        public List<String> img;
        public String text;
        public List<String> video;
        public List<VoiceItem> voice;
    }

    public static class NoticeItem {
        public long subjectid;
        public String content;
        public long id;
        public String createrrealname;
        public String createtime;
    }

    public static class Data {
        public List<NoticeItem> notices;
    }
}
