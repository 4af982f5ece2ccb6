/*
 * Builds the get_news_reply map for a comment id and a page. Unlike AritcleReplyInput, the page is
 * sent even when it is 0.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchArticleReplyInput {
    /**
     * action : get_news_reply
     * comment_id : 16
     * page : 1
     */

    public int comment_id;
    public int page;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "get_news_reply");
        map.put("comment_id", String.valueOf(comment_id));
        map.put("page", String.valueOf(page));
        return map;
    }
}
