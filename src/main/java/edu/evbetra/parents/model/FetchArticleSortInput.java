/*
 * Builds a map that holds only the get_categorys action, with no other parameters.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchArticleSortInput {


    /**
     * action : get_categorys
     */

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "get_categorys");
        return map;
    }
}
