/*
 * Builds the child statistics-by-grade parameter map, which matches the rank input but adds
 * classid.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchSubjectStatisticsInput {
    public long student_uid;//孩子拥护的uid
    public long subjectid;//科目id
    public int gradeid;//孩子的年级id
    public int classid;//孩子的班级id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_child_statistics_by_grade");
        map.put("subjectid", String.valueOf(subjectid));
        map.put("student_uid", String.valueOf(student_uid));
        // classid is always sent, even when it is 0, while a gradeid of 0 is left out.
        map.put("classid", String.valueOf(classid));
        if (gradeid != 0) {
            map.put("gradeid", String.valueOf(gradeid));
        }
        return map;
    }
}
