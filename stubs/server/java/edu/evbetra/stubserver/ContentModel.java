package edu.evbetra.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Records of contract sections 1.8 (special topics), 1.9 (articles and the one comment store that
 * articles and shared lessons use) and 1.10 (class notices and parent messages). Field names are
 * the keys of seed.json. Times are "yyyy-MM-dd'T'HH:mm:ss.SSS", the form the app parses.
 */
public final class ContentModel {
    private ContentModel() {
    }

    /** A node of a subject's topic tree; leaves carry a topic (topic_id). parent "" = top level. */
    public static class TopicNode {
        public long subject_id;
        public String id;
        public String text;
        public String parent = "";
        public int level;
        public long topic_id;
    }

    public static class Knowledge {
        public String title;
        public String content;
    }

    public static class Video {
        public String url;
        public String title;
        public int view_count;
    }

    /** A topic question; type is "choice" or a question type id of the subject. */
    public static class TopicQuestion {
        public long id;
        public String type;
        public String content;
        public int level;
        public String answer = "";
        public String explanation = "";
        public String videourl = "";
        public String listenurl = "";
    }

    public static class Topic {
        public long id;
        public long subject_id;
        public String topic_name;
        public List<Knowledge> knowledge = new ArrayList<>();
        public List<Video> videos = new ArrayList<>();
        public List<TopicQuestion> questions = new ArrayList<>();
    }

    public static class NewsCategory {
        public int id;
        public String name;
        public String icon_url = "";
    }

    /** An article; summary is what lists show, content the HTML body. */
    public static class Article {
        public int id;
        public String title;
        public String author;
        public String author_type = "editor";
        public long author_id;
        public int category_id;
        public String abstract_img = "";
        public String summary = "";
        public String content = "";
        public String create_time;
        public boolean is_top;
        public int view_count;
    }

    /** A first-level comment on an article (type "article") or a shared lesson (type "lesson"). */
    public static class Comment {
        public long id;
        public String type;
        public long resource_id;
        /** The author's user id (a parent's puid, a teacher's uid, ...). */
        public long user_id;
        public String realname;
        public String avatar_url = "";
        public String content;
        public String create_time;
        /** User ids that gave a thumb, one each. */
        public List<Long> thumbs = new ArrayList<>();
    }

    /** A reply under a comment; reply_user_id/reply_realname name whom it answers. */
    public static class Reply {
        public long id;
        public long comment_id;
        public long user_id;
        public String realname;
        public long reply_user_id;
        public String reply_realname;
        public String content;
        public String create_time;
    }

    /** A teacher's notice to a class: text, images and voice clips; seen_by = pids that read it. */
    public static class ClassNotice {
        public long id;
        public long class_id;
        /** Model.Teacher.id */
        public long teacher_id;
        public String text;
        public List<String> img = new ArrayList<>();
        public List<Voice> voice = new ArrayList<>();
        public String createtime;
        public List<Long> seen_by = new ArrayList<>();
    }

    public static class Voice {
        public String url;
        public int duration;
    }

    /**
     * A message to a parent. rel_type: 1 comment interaction (rel_id = the comment), 2 task notice
     * (tasktrack_id = the child's track; task, type, lesson (rid), subject and finished are read
     * from it; createruser = the child's cuid, which the app opens the task with), 3 notice
     * without detail; kind names the unread counter it feeds: news_notice, task_notice,
     * coupon_notice.
     */
    public static class Message {
        public long id;
        public long pid;
        public long cuid;
        public String kind;
        public int rel_type;
        public long rel_id;
        public long createruser;
        public String createrrealname = "";
        public String avatar_url = "";
        public long subjectid;
        public String text = "";
        public String type_msg = "";
        public long tasktrack_id;
        public long rid;
        public int tasktype;
        public String result_from = "";
        public int finished;
        public String createtime;
        public boolean notified;
    }
}
