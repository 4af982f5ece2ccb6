/*
 * Builds a request map from count, direction and cids; unlike its neighbours it puts no "action"
 * key, and cids passes through unchanged, null included.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QueryChildrenActivityInput {
    public int count;
    public int direction;
    public String cids;
    public Map toMap() {
        Map map = new HashMap();
        map.put("count", String.valueOf(count));
        map.put("direction", String.valueOf(direction));

        map.put("cids", cids);
        return map;
    }

}
