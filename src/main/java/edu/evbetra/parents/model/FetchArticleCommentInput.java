/*
 * Builds the same map as ArticleCommentInput but with the get_news_comment action fixed, so
 * callers set only the resource id and page. Both are always sent.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchArticleCommentInput {


    /**
     * action : get_news_comment
     * resource_id : 24
     * page : 1
     */

    public int resource_id;
    public int page;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "get_news_comment");
        map.put("resource_id", String.valueOf(resource_id));
        map.put("page", String.valueOf(page));
        return map;
    }
}
