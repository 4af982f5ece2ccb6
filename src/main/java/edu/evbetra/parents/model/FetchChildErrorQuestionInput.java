/*
 * Builds the request map for one subject's wrong questions, adding the optional filters only when
 * they are set. Millisecond times are turned into second bounds of whole days in UTC+8 by
 * getStartTime and getEndTime.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchChildErrorQuestionInput {

    private static final int DAY_SECONDS = 24 * 60 * 60;
    /**
     * Minus eight hours. Subtracting it moves a UTC second count to UTC+8 before truncating to a
     * day, and adding it moves the result back.
     */
    private static final int ADJUST_SECONDS = -8 * 60 * 60;

    public long subjectid;
    public int page;
    public int correctstatus;
    public long studentuid;
    public int grade_id;
    public long create_before;
    public long create_after;
    public int q_tag_id;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "m_getonesubjectfailedquestion");
        map.put("subjectid", String.valueOf(subjectid));
        map.put("page", String.valueOf(page));
        map.put("correctstatus", String.valueOf(correctstatus));
        map.put("studentuid", String.valueOf(studentuid));
        // Any non-zero grade id is sent, negatives included, while q_tag_id and the two times are
        // sent only when positive.
        if(grade_id != 0){
            map.put("grade_id", String.valueOf(grade_id));
        }
        if(q_tag_id > 0){
            map.put("q_tag_id", String.valueOf(q_tag_id));
        }
        if(create_before > 0){
            map.put("create_before", String.valueOf(getStartTime(create_before)));
        }
        if(create_after > 0){
            map.put("create_after", String.valueOf(getEndTime(create_after)));
        }
        return map;
    }


    public static Long getStartTime(Long timeS) {
        Long startTime = null;
        if (timeS != null) {
            // Example: 90,000,000 ms is 90,000 s; shifted to UTC+8 it is 118,800, which truncates
            // to day 1 (86,400). Subtracting 28,800 gives 57,600.
            startTime = (timeS / 1000 - ADJUST_SECONDS) / DAY_SECONDS * DAY_SECONDS + ADJUST_SECONDS;   //+8小时偏差值
        }
        // Clamps results of 0 or below to 0. That covers any time before the first midnight in
        // UTC+8, which is 57,600,000 ms.
        return startTime > 0 ? startTime : 0L;
    }

    /**
     * Returns the last second of the same UTC+8 day. For 90,000,000 ms, the day start of 86,400
     * plus 86,400, minus 28,800, minus 1 gives 143,999.
     */
    public static Long getEndTime(Long timeS) {
        Long endTime = null;
        if (timeS != null) {
            endTime = (timeS / 1000 - ADJUST_SECONDS) / DAY_SECONDS * DAY_SECONDS + DAY_SECONDS + ADJUST_SECONDS - 1;   //+8小时偏差值
        }
        return endTime > 0 ? endTime : 0L;
    }
}
