/*
 * Holds one page of article comments: a return code, a message, paging counters, and one
 * DataArticleItem per comment.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ArticleCommentInfo {

    public String msg;
    public int retcode;

    public PagingItem paging;
    public List<DataArticleItem> data;

    public static class PagingItem {
        public int totalCount;
        public int perPage;
        public int currentPage;
    }

    /**
     * One reply under a comment. DataArticleItem and ArticleReplyInfo both reuse this type for
     * their reply lists.
     */
    public static class ReplyDataItem {

        public String content;
        public boolean is_self;
        public String realname;
        public long user_id;
        public long reply_id;
        public String reply_realname;

    }

}
