/*
 * Builds the request map. id is put as decimal text, so 24 becomes "24", even though the map holds
 * Objects.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ArticleDetailInput {

    /**
     * action : get_news
     * id : 24
     */

    public String action;
    public int id;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("id", String.valueOf(id));
        return map;
    }
}
