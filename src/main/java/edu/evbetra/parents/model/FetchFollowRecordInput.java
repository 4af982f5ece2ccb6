/*
 * Builds a parameter map with the same action and keys as the deacon task input, always sending
 * taskid and suid.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取跟踪记录
 */
public class FetchFollowRecordInput {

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
