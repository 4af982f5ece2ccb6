/*
 * Builds the "add_shared_lesson_watchcount" request map, with id sent as a decimal string and as
 * "0" when unset.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ReportLessonWatchCountInput {
    public int id;//分享课程Id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "add_shared_lesson_watchcount");
        map.put("id", String.valueOf(id));
        return map;
    }
}
