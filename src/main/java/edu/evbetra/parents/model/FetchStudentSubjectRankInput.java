/*
 * Builds the child rank-by-grade parameter map; subjectid and student_uid are always sent.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取学生的积分信息
 */
public class FetchStudentSubjectRankInput {
    public long student_uid;//孩子拥护的uid
    public long subjectid;//科目id
    public int gradeid;//孩子的年级id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_child_rank_by_grade");
        map.put("subjectid", String.valueOf(subjectid));
        map.put("student_uid", String.valueOf(student_uid));
        // A gradeid of 0 is treated as unset and omitted, while gradeid 3, for example, sends "3".
        if (gradeid != 0) {
            map.put("gradeid", String.valueOf(gradeid));
        }
        return map;
    }
}
