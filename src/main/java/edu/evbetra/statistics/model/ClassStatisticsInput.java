/*
 * Turns the statistics request fields into the string query map sent by the ApiService calls,
 * leaving out fields that hold their unset value.
 */
package edu.evbetra.statistics.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ClassStatisticsInput {
    public String action;

    public String sub_action;
    public long school_id;
    public long class_id;
    public long grade_id;
    public long subject_id;
    public int page;
    public int count;
    public String order_by;
    /**
     * -1 marks this field as unset, so a value of 0 is still sent.
     */
    public int reverse = -1;

    public Map toMap() {
        Map<String, String> map = new HashMap<>();
        // action, school_id and subject_id are always added, and a zero id is sent as "0". Zero
        // values of grade_id, class_id, page and count are dropped.
        map.put("action", action);
        map.put("school_id", String.valueOf(school_id));
        if (grade_id != 0) {
            map.put("grade_id", String.valueOf(grade_id));
        }

        map.put("subject_id", String.valueOf(subject_id));
        if (!TextUtils.isEmpty(sub_action)) {
            map.put("sub_action", String.valueOf(sub_action));
        }
        if (class_id != 0) {
            map.put("class_id", String.valueOf(class_id));
        }
        if (page != 0) {
            map.put("page", String.valueOf(page));
        }
        if (count != 0) {
            map.put("count", String.valueOf(count));
        }
        if (!TextUtils.isEmpty(order_by)) {
            map.put("order_by", order_by);
        }
        if (reverse != -1) {
            map.put("reverse", String.valueOf(reverse));
        }
        return map;
    }
}
