/*
 * Builds a request map from the caller's action and resource_type. Both pass through unchanged,
 * nulls included.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentGetQiniuTokenInput {
    public String action;
    public String resource_type;

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("action", action);
        map.put("resource_type", resource_type);
        return map;
    }
}
