/*
 * Builds the report list parameter map, and user_id is always sent.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取周报告
 */
public class FetchWeeklyReportInput {
    public long user_id;//用户id,
    public int grade_id;//年级id，默认为0
    public int page;//页数,默认为1

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_report_list");
        map.put("user_id", String.valueOf(user_id));
        // Only a positive page is sent; a page of 0 or below leaves the key out.
        if (page > 0) {
            map.put("page", String.valueOf(page));
        }
        return map;
    }
}
