/*
 * Holds one page of replies to a comment, using ArticleCommentInfo.ReplyDataItem for each entry
 * and its own Paging counters.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ArticleReplyInfo {

    public String msg;
    public int retcode;

    public Paging paging;
    public List<ArticleCommentInfo.ReplyDataItem> data;

    public static class Paging {
        public int totalCount;
        public int perPage;
        public int currentPage;
    }
}
