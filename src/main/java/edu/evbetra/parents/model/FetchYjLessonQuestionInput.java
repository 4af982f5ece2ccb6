/*
 * Builds the multi-question parameter map; qidlist, question_type and student_uid are put in as
 * given, null included, and subjectid is always sent as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取预习课程的题目
 */
public class FetchYjLessonQuestionInput {
    public String question_type;//"预习题, 巩固题, 拓展题",
    public String qidlist;
    public long subjectid;
    public String student_uid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_getmany");
        map.put("qidlist", qidlist);
        map.put("question_type", question_type);
        map.put("student_uid", student_uid);
        map.put("subjectid", String.valueOf(subjectid));
        return map;
    }
}
