/*
 * Holds one article comment with its author, time, thumb-up values, self flag and reply count,
 * plus its replies as ArticleCommentInfo.ReplyDataItem entries.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class DataArticleItem {

    public String content;
    public int comment_id;
    public String create_time;
    public int thumb_self;
    public long user_id;
    public String avatar_url;
    public int thumb_up;
    public String realname;
    public boolean is_self;
    public int reply_count;

    public List<ArticleCommentInfo.ReplyDataItem> reply_data;
}
