/*
 * Builds the get_news request map for one article id, sent as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchArticleDetailInput {


    /**
     * action : get_news
     * id : 24
     */

    public int id;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "get_news");
        map.put("id", String.valueOf(id));
        return map;
    }
}
