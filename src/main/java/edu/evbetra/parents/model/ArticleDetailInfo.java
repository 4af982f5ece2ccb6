/*
 * Holds the reply for a single article: a return code, a message, and a DataDetailItem with the
 * title, content, author, category, counts and times.
 */
package edu.evbetra.parents.model;

public class ArticleDetailInfo {

    public String msg;
    public int retcode;

    public DataDetailItem data;

    /**
     * Not static, so each instance needs an enclosing ArticleDetailInfo. view_count, id and
     * author_id are floats.
     */
    public class DataDetailItem {
        public int progress;
        public String category_name;
        public String content;
        public String abstract_img;
        public String create_time;
        public String author_type;
        public String title;
        public float view_count;
        public float id;
        public String author;
        public int category_id;
        public int comments_count;
        public float author_id;
        public String post_time;
    }
}
