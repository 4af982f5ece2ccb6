/*
 * Builds the per-student question detail parameter map: taskid, suid and qid are always converted
 * to strings.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchOneStuOneQuestionInput {
    public String qtype;//题目类别
    public long taskid;//任务id
    public long suid;//学生uid
    public long qid;//题目id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getonequestiondetailforonestudent");
        // qtype is put in unchanged, so a null qtype becomes a null map value rather than being
        // skipped.
        map.put("qtype", qtype);
        map.put("taskid", String.valueOf(taskid));
        map.put("suid", String.valueOf(suid));
        map.put("qid", String.valueOf(qid));
        return map;
    }
}
