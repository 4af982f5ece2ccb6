/*
 * Holds the returned list of article categories, each with an int id, a name and an icon URL.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ArticleSortInfo {

    public String msg;
    public int retcode;
    public List<SortItemInfo> retlist;

    public static class SortItemInfo {
        public String icon_url;
        public int id;
        public String name;
    }
}
