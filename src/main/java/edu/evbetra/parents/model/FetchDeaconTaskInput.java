/*
 * Builds the task-detail parameter map from taskid and suid; both are always sent, so unset fields
 * go out as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户某科目的任务详情
 */
public class FetchDeaconTaskInput {
    public long taskid;
    public long suid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_one_student_one_task_detail_info");
        map.put("taskid", String.valueOf(taskid));
        map.put("suid", String.valueOf(suid));
        return map;
    }
}
