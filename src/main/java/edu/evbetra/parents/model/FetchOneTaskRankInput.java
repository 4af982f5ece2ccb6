/*
 * Builds the task info parameter map used for a task ranking; taskid and suid are always sent,
 * unset values as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取一次任务的排名
 */
public class FetchOneTaskRankInput {
    public long taskid;
    public long suid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_task_info");
        map.put("taskid", String.valueOf(taskid));
        map.put("suid", String.valueOf(suid));
        return map;
    }
}
