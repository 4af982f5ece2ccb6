/*
 * Builds the failed-question home page parameter map from subject_id and student_uid, both always
 * converted to decimal strings, so an unset id is sent as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取错题统计数据
 */
public class FetchErrorQuestionReportInput {
    public long subject_id;//科目id
    public long student_uid;//学生uid

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_get_student_failed_question_home_page");
        map.put("subject_id", String.valueOf(subject_id));
        map.put("student_uid", String.valueOf(student_uid));
        return map;
    }
}
