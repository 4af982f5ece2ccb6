/*
 * Builds the integral ranking parameter map; suid and class_id always go in as strings, and type
 * goes in unchanged.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchDiligentListInput {
    public String type;
    public long suid;//学生id
    public int class_id;//班级id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "integral_rank");
        // A null type is stored as a null value, since HashMap accepts nulls.
        map.put("type", type);
        map.put("suid", String.valueOf(suid));
        map.put("class_id", String.valueOf(class_id));
        return map;
    }
}
