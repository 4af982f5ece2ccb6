/*
 * Builds a parameter map that holds only the action for tasks needing confirmation.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户需要审核的任务
 */
public class FetchWaitCheckTaskInput {
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_students_tasks_need_confirm");
        return map;
    }
}
