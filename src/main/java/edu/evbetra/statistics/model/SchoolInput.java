/*
 * Builds the query map for ApiService.getSchools, always with action and with school_id only when
 * it is non-zero.
 */
package edu.evbetra.statistics.model;

import java.util.HashMap;
import java.util.Map;

public class SchoolInput {

    public String action;
    public int school_id;

    public Map toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("action", String.valueOf(action));
        if (school_id != 0) {
            map.put("school_id", String.valueOf(school_id));
        }
        return map;
    }
}
