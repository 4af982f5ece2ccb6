/*
 * Page of lesson replies, reusing ShareLessonCommentInfo.ReplyData items.
 */
package edu.evbetra.parents.model.parents;

import edu.evbetra.parents.model.ShareLessonCommentInfo;

import java.util.List;

public class LessonReplyInfo {
    public int retcode;
    public List<ShareLessonCommentInfo.ReplyData> data;
    public Paging paging;
    public String msg;

    /**
     * Holds the current page number, the total count and the page size.
     */
    public static class Paging {
        public int currentPage;
        public int totalCount;
        public int perPage;
    }
}
