/*
 * Response model for a track list with a news notice and a teacher notice. It also has
 * getContent_model, which parses a notice body from JSON text into a Content. The parser always
 * returns a Content: empty input gives one with every field null, and parse failures are caught
 * and leave a partly filled one.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackInfo {

    public NoticeItem news_notice;
    public NoticeItem teacher_notice;
    public int retcode;
    public String msg;
    public List<Item> retlist;

    /**
     * Keeps the body both as a raw content string and as a parsed content_model.
     */
    public static class NoticeItem {
        public long subjectid;
        public Content content_model;
        public String content;
        public String subject_name;
        public int id;
        public String createrrealname;
        public int creatertype;
        public int createruser;
        public String avatar_url;
        public boolean notified;
        public int rel_type;
        public int rel_id;
        public String createtime;
    }

    public static class Content implements Serializable{
        public String text;
        public String type_msg;
        public List<String> video;
        public List<ParentMessageListInfo.Voice> voice;
        public List<String> img;
    }

    /**
     * Same url and duration shape as Content's voice items, but Content's list holds
     * ParentMessageListInfo.Voice, so getContent_model never builds this class.
     */
    public static class Voice implements Serializable{
        public String url;
        public int duration;
    }

    public static class Item {
        public long task_id;
        public String desc;
        public long user_id;
        public String expand;
        public long id;
        public String optime;
    }

    public static Content getContent_model(String content_model) {
        Content content;
        // TextUtils.isEmpty covers both null and "", and either gives an empty Content.
        if (TextUtils.isEmpty(content_model)) {
            content = new Content();
        }else {
            Content content2 = new Content();
            try {
                JSONObject model = new JSONObject(content_model);
                // voice and img are required: getJSONArray throws when either is missing, before
                // any field is set, so every field stays null.
                JSONArray voiceArray = model.getJSONArray("voice");
                JSONArray imgArray = model.getJSONArray("img");
                // video is optional: optJSONArray returns null, and the loop below then yields an
                // empty list.
                JSONArray videoArray = model.optJSONArray("video");
                List<ParentMessageListInfo.Voice> voices = new ArrayList<>();
                for (int i = 0; i < voiceArray.length(); i++) {
                    ParentMessageListInfo.Voice voice = new ParentMessageListInfo.Voice();
                    JSONObject voiceObject = voiceArray.getJSONObject(i);
                    voice.url = voiceObject.getString("url");
                    voice.duration = voiceObject.getInt("duration");
                    voices.add(voice);
                }
                // text is required, while optString gives "" for a missing type_msg.
                String text = model.getString("text");
                String typeMsg = model.optString("type_msg");
                List<String> imgs = new ArrayList<>();
                content2.text = text;
                content2.type_msg = typeMsg;
                content2.voice = voices;
                // A failure here leaves text, type_msg and voice set but img and video null.
                // Example: {"text":"hi","voice":[],"img":["a.jpg"]} yields text "hi", type_msg "",
                // empty voice and video lists, and img ["a.jpg"].
                for (int i = 0; i < imgArray.length(); i++) {
                    imgs.add(imgArray.getString(i));
                }
                content2.img = imgs;
                List<String> videos = new ArrayList<>();
                for (int i = 0; videoArray != null && i < videoArray.length(); i++) {
                    videos.add(videoArray.getString(i));
                }
                content2.video = videos;
            } catch (Exception e){
                e.printStackTrace();
            }
            content = content2;
        }
        return content;
    }
}
