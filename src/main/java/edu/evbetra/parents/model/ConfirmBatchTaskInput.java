/*
 * Builds the parameter map for action confirm_one_student_all_tasks, with the student uid sent as
 * a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ConfirmBatchTaskInput {

    public long student_uid;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "confirm_one_student_all_tasks");
        map.put("student_uid", String.valueOf(student_uid));
        return map;
    }
}
