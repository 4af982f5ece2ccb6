/*
 * Field-only model of a paged message list: a paging block with per-page size, current page and
 * total count, a category name, and one DataMessageItem per message.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.List;

public class MessageListInfo {

    public PagingMessageItem paging;
    public String category_name;
    public List<DataMessageItem> data;
    public int retcode;
    public String msg;

    /**
     * One message entry, with comment and view counts, timestamps held as strings, a cover image
     * and author details.
     */
    public class DataMessageItem implements Serializable {
        public int comments_count;
        public String title;
        public String content;
        public int id;
        public int category_id;
        public String create_time;
        public String post_time;
        public int view_count;
        public int progress;
        public String abstract_img;

        public  String category_name;
        public String author;
        public String author_type;
        public float  author_id;
    }

    public class PagingMessageItem {
        public int perPage;
        public int currentPage;
        public int totalCount;
    }
}
