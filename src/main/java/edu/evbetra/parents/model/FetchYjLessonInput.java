/*
 * Builds the boot-unit lesson parameter map; subjectid is converted to a string, while the other
 * ids are String fields put in unchanged.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取课程中某个单元的内容
 */
public class FetchYjLessonInput {
    public long subjectid;
    public String gradeid;
    public String textbookverid;
    public String textbookvolid;
    public String textbookunitid;
    public String student_uid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_getbootunit_lesson");
        map.put("subjectid", String.valueOf(subjectid));
        // None of these fields is checked, so a null field is stored as a null map value rather
        // than skipped.
        map.put("gradeid", gradeid);
        map.put("textbookverid", textbookverid);
        map.put("textbookvolid", textbookvolid);
        map.put("textbookunitid", textbookunitid);
        map.put("student_uid", student_uid);
        return map;
    }
}
