/*
 * Builds the task student question parameter map; qtype goes in unchanged and the numeric ids go
 * in as strings.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取一次任务某题的详情
 */
public class FetchTaskStudentQuestionInput {
    public String qtype;
    public long taskid;
    public long suid;
    public long qid;
    public int index;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_task_student_question_info");
        map.put("qtype", qtype);
        map.put("taskid", String.valueOf(taskid));
        map.put("suid", String.valueOf(suid));
        map.put("qid", String.valueOf(qid));
        // The field is shifted up by one before sending, so index 0 goes out as "1" and index 4 as
        // "5".
        map.put("index", String.valueOf(index + 1));
        return map;
    }
}
