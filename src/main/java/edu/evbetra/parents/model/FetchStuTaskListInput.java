/*
 * Builds the child task-track list parameter map, using -1 rather than 0 as the not-set marker for
 * the optional numeric fields.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FetchStuTaskListInput {
    public long studentuid;//学生id
    /**
     * Because only -1 is skipped, a lastid of 0 is still sent as "0".
     */
    public long lastid = -1;//总分不传为-1
    public long subjectid = -1;//不传为-1
    public String result_from;//M为手机任务，P为网页任务
    public int finished = -1;//不传为-1
    public int tasktype = -1;//练习任务:16,巩固任务:32,拓展任务:48

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list_child_tasktrack");
        // studentuid is the one required field and goes in unconditionally; result_from is skipped
        // when null or empty.
        map.put("studentuid",  String.valueOf(studentuid));
        if (lastid != -1) {
            map.put("lastid",  String.valueOf(lastid));
        }
        if (subjectid != -1) {
            map.put("subjectid",  String.valueOf(subjectid));
        }
        if (!TextUtils.isEmpty(result_from)) {
            map.put("result_from", result_from);
        }
        if (finished != -1) {
            map.put("finished", String.valueOf(finished));
        }
        if (tasktype != -1) {
            map.put("tasktype", String.valueOf(tasktype));
        }
        return map;
    }
}
