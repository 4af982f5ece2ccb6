/*
 * Builds a parameter map that holds only the relation action key.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchRelationInput {
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_relation");
        return map;
    }
}
