/*
 * Builds a parameter map with the same action as the deacon and follow-record inputs, keyed by
 * suid and taskid, both always sent.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取任务统计
 */
public class FetchOneTaskDetailInput {
    public long suid;//孩子uid
    public long taskid;//任务id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_one_student_one_task_detail_info");
        map.put("suid", String.valueOf(suid));
        map.put("taskid", String.valueOf(taskid));
        return map;
    }
}
