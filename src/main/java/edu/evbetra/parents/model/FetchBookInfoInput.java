/*
 * Builds a map that holds only the get_svgv action and no parameters.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchBookInfoInput {

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "get_svgv");
        return map;
    }
}
