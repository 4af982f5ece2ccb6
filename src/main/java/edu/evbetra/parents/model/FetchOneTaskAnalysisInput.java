/*
 * Builds the task diagnosis parameter map from taskid and suid, both always sent as decimal
 * strings, with no optional fields.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取一次任务的题目统计数据
 */
public class FetchOneTaskAnalysisInput {
    public long taskid;
    public long suid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_task_diagnosis");
        map.put("taskid", String.valueOf(taskid));
        map.put("suid", String.valueOf(suid));
        return map;
    }
}
