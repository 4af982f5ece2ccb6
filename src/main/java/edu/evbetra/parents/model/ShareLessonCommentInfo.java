/*
 * Holds one page of comments on a shared lesson: data lists the top-level comments, each with its
 * nested replies in reply_data, and paging gives the current page, the page size and the total
 * count.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ShareLessonCommentInfo {
    public String msg;
    public int retcode;
    public List<CommentData> data;
    public Paging paging;

    public static class CommentData{
        public String avatar_url;
        public int comment_id;
        public String content;
        public boolean is_self;
        public int reply_count;
        /**
         * create_time is kept as a String and is not parsed into a date here.
         */
        public String create_time;
        public String realname;
        public int thumb_self;
        public int thumb_up;
        public int user_id;
        public List<ReplyData> reply_data;
    }
    public static class ReplyData{
        public String content;
        public boolean is_self;
        public String realname;
        public String reply_realname;
        public int reply_id;
        public int user_id;
    }
    public static class Paging{
        public int currentPage;
        public int perPage;
        public int totalCount;
    }
}
