/*
 * Holds one page of replies on a shared lesson: data lists ReplyData entries, and paging gives the
 * current page, the page size and the total count.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ShareLessonReplyInfo {
    public List<ReplyData> data;
    public String msg;
    public Paging paging;
    public int retcode;



    public static class ReplyData{

        public int user_id;
        public String content;
        public int reply_id;
        public String reply_realname;
        public boolean is_self;
    }
    public static class Paging{
        public int perPage;
        public int totalCount;
        public int currentPage;
    }

}
