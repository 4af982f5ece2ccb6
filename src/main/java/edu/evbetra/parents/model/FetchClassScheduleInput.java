/*
 * Builds the timetable parameter map, with suid always sent as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchClassScheduleInput {
    public long suid;//孩子的uid

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_timetable");
        map.put("suid", String.valueOf(suid));
        return map;
    }
}
