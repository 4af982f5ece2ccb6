/*
 * Builds the getstudentnotice map, with the int lastid always sent as a decimal string, 0
 * included.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchChildNoticeListInput {

    public int lastid;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "getstudentnotice");
        map.put("lastid", String.valueOf(lastid));
        return map;
    }
}
