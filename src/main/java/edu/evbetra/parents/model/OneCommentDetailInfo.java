/*
 * Field-only model of a single-comment reply. comment_obj carries a named object with an image,
 * time and type, and data holds the comment's text, author, thumb counts and its list of replies.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class OneCommentDetailInfo {
    public String msg;
    public int retcode;

    public CommentInfo comment_obj;
    public CommentData data;

    public static class CommentInfo {
        public String name;
        public int id;
        public String abstract_img;
        public String create_time;
        public String type;
    }

    public static class CommentData {
        public int user_id;
        public int comment_id;
        public int thumb_up;
        public String create_time;
        public String content;
        public int thumb_self;
        public String realname;
        public String avatar_url;
        public boolean is_self;
        /**
         * reply_count is a separate field and is not derived from the size of reply_data.
         */
        public int reply_count;
        public List<ReplyData> reply_data;


    }

    public static class ReplyData {
        public int reply_id;
        public String reply_realname;
        public String realname;
        public String content;
        public boolean is_self;
        public int user_id;

    }
}
