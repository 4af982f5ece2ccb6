/*
 * Builds the "onetaskseen" request map for one task and one student, both ids converted to decimal
 * strings, so unset fields go out as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ReportNotifiedInput {

    public long task_id;
    public long studentuid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "onetaskseen");
        map.put("task_id", String.valueOf(task_id));
        map.put("studentuid", String.valueOf(studentuid));
        return map;
    }
}
