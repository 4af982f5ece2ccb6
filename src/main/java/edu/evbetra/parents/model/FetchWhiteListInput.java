/*
 * Builds the white phone list parameter map from student_uid, always sent as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取所有已关联成功的家长
 */
public class FetchWhiteListInput {
    public long student_uid;//学生uid

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list_white_phone");
        map.put("student_uid", String.valueOf(student_uid));
        return map;
    }
}
