/*
 * Builds the parameter map for one student's failed questions in one task; suid and taskid are
 * always sent, unset ones as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 某次任务错题统计详情
 */
public class FetchErrorQuesInTaskInput {
    public long suid;//学生uid
    public long taskid;//任务id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_one_student_one_task_failed_question_info");
        map.put("suid", String.valueOf(suid));
        map.put("taskid", String.valueOf(taskid));
        return map;
    }
}
