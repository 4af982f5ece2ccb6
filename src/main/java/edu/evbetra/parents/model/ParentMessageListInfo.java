/*
 * Models a parent's message reply: the latest new notice and teacher notice, a weekly report and a
 * list of notice items. getContent_model turns a notice's JSON content string into a Content with
 * text, task fields and lists of voice clips, images and videos. It never throws. Empty input, or
 * a JSON error, still returns a Content, which keeps whatever fields were set before the error.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentMessageListInfo implements Serializable {

    public NewNotice new_notice;
    public TeacherNotice teacher_notice;
    public String msg;
    public int retcode;
    public WeeklyReport week_report;
    public InformationData data;

    public static Content getContent_model(String content) {
        Content content_model;
        // Null or empty content yields a Content with all defaults: null strings and lists, and
        // zero numbers.
        if (TextUtils.isEmpty(content)) {
            content_model = new Content();
        } else {
            content_model = new Content();
            try {
                // Each list is built locally and attached only when its array exists, so a missing
                // key leaves the field null rather than an empty list.
                List<Voice> voiceList = new ArrayList<>();
                List<String> imgList = new ArrayList<>();
                List<String> videoList = new ArrayList<>();
                JSONObject jb = new JSONObject(content);

                // optJSONArray returns null both for a missing key and for a value that is not an
                // array.
                JSONArray voices = jb.optJSONArray("voice");
                JSONArray imgs = jb.optJSONArray("img");
                JSONArray videos = jb.optJSONArray("video");

                if (voices != null) {
                    for (int i = 0; i < voices.length(); i++) {
                        Voice oneVoice = new Voice();
                        // getJSONObject throws if an element is not an object. The catch below
                        // then ends parsing, which leaves voice, text and every later field unset.
                        JSONObject voice = voices.getJSONObject(i);
                        // A missing url gives "", and a missing duration gives 0.
                        oneVoice.url = voice.optString("url");
                        oneVoice.duration = voice.optInt("duration");
                        voiceList.add(oneVoice);
                    }
                    content_model.voice = voiceList;
                }
                // The scalar fields use opt getters, so absent keys become "" for strings and 0
                // for numbers instead of raising errors.
                content_model.text = jb.optString("text");
                content_model.type_msg = jb.optString("type_msg");
                content_model.finished = jb.optInt("finished");
                content_model.tasktype = jb.optInt("tasktype");
                content_model.tasktrack_id = jb.optLong("tasktrack_id");
                content_model.result_from = jb.optString("result_from");
                content_model.rid = jb.optLong("rid");
                if (imgs != null) {
                    for (int i = 0; i < imgs.length(); i++) {
                        String url = imgs.getString(i);
                        imgList.add(url);
                    }
                    content_model.img = imgList;
                }

                if (videos != null) {
                    for (int i = 0; i < videos.length(); i++) {
                        String url = videos.getString(i);
                        videoList.add(url);
                    }
                    content_model.video = videoList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content_model;
    }

    public static class WeeklyReport implements Serializable {
        public String content;
        public String createtime;
    }

    /**
     * TeacherNotice and NewNotice share most fields. Only TeacherNotice carries the seen flags.
     */
    public static class TeacherNotice implements Serializable {
        public long subjectid;
        public String subject_name;
        public boolean notified;
        public int createruser;
        public String content;
        public int creatertype;
        public int rel_id;
        public int id;
        public boolean parent_already_seen;
        public String parentsalreadyseen;
        public int rel_type;
        public String createrrealname;
        public String avatar_url;
        public String createtime;
    }

    public static class NewNotice implements Serializable {
        public int createruser;
        public int creatertype;
        public String content;
        public String subject_name;
        public long subjectid;
        public boolean notified;
        public int rel_id;
        public int id;
        public int rel_type;
        public String createrrealname;
        public String avatar_url;
        public String createtime;
    }

    public static class InformationData implements Serializable {
        public List<NoticeItem> notices;
    }

    /**
     * A notice item adds finished and a content_model slot to the notice fields. createruser is a
     * long here, but an int in the two notice classes.
     */
    public static class NoticeItem implements Serializable {
        public long createruser;
        public int creatertype;
        public String content;
        public String subject_name;
        public long subjectid;
        public boolean notified;
        public int finished;
        public int rel_id;
        public int id;
        public int rel_type;
        public String createrrealname;
        public String avatar_url;
        public String createtime;
        public boolean parent_already_seen;
        /**
         * Same type that getContent_model returns from a content string.
         */
        public Content content_model;

    }

    /**
     * tasktrack_id and rid are longs read with optLong, so each is 0 when absent.
     */
    public static class Content implements Serializable {
        public int finished;
        public String text;
        public String result_from;
        public String type_msg;
        public long tasktrack_id;
        public long rid;
        public int tasktype;
        public List<String> img;
        public List<Voice> voice;
        public List<String> video;
    }

    /**
     * One voice clip. url is "" and duration is 0 when either is absent from the JSON.
     */
    public static class Voice implements Serializable{
        public int duration;
        public String url;
    }
}
