/*
 * Holds a paged list result made up of top items, regular items, paging counts and a category
 * name.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.List;

//咨询列表
public class InformationListInfo implements Serializable{
    public int retcode;//1
    /**
     * Top items are kept in their own list, apart from data, and both use the same item type.
     */
    public List<InformationData> top_news_list;
    public List<InformationData> data;
    public PagingInformation paging;
    public String category_name;//答疑(0)

    /**
     * One list item; it is Serializable like the outer class, and is_top marks whether it is
     * pinned.
     */
    public static class InformationData implements Serializable {
        public int id;//8936,
        public boolean is_top;//false,
        public int author_id;
        public String author_type;// teacher  topic
        public int category_id;//2,
        public String category_name;//资讯,
        public String title;
        public String content;
        public String author;
        public String create_time;//2016-08-19 15:26:45,
        public int view_count;//4,
        public int comments_count;//0,
        public String abstract_img;//test.jpg,
        public int progress;
    }

    /**
     * Current page, page size and total item count for the list.
     */
    public static class PagingInformation {
        public int currentPage;//2,
        public int perPage;//16,
        public int totalCount;//1900
    }

}
