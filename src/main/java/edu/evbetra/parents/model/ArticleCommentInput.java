/*
 * Turns a caller-set action, a resource id and a page number into a string-valued parameter map.
 * The page is sent even when it is 0.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ArticleCommentInput {

    /**
     * action : get_news_comment
     * resource_id : 24
     * page : 1
     */

    public String action;
    public int resource_id;
    public int page;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("resource_id", String.valueOf(resource_id));
        map.put("page", String.valueOf(page));
        return map;
    }
}
