/*
 * Builds the parameter map for the child task-track record request: student_uid is always sent,
 * while max_num and order are optional.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 孩子学习笔记
 */
public class FetchChildStudyLessonInput {
    public int student_uid;//学生uid
    public int max_num;//最大数量
    public String order;//升序asc 降序 desc 默认asc

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_child_tasktrack_record");
        map.put("student_uid", String.valueOf(student_uid));
        // Zero means unset, so a default max_num is left out of the map.
        if (max_num != 0) {
            map.put("max_num", String.valueOf(max_num));
        }
        // Null or empty order is skipped.
        if (!TextUtils.isEmpty(order)) {
            map.put("order", order);
        }
        return map;
    }
}
