/*
 * Builds the get_students_tasks_need_confirm_list map. lastid is always sent as a decimal string,
 * 0 included.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchAllChildUncheckedTaskInput {
    public long lastid;
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "get_students_tasks_need_confirm_list");
        map.put("lastid", String.valueOf(lastid));
        return map;
    }
}
