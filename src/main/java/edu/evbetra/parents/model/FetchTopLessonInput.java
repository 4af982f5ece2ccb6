/*
 * Builds the most-watched shared lesson parameter map, where every parameter beyond the action is
 * optional.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FetchTopLessonInput {
    public long subject_id;//科目id
    public String order_type;//排序类型,分别为完成数和订阅数
    public int max_num;//最大个数

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_max_watchcount_shared_lesson");
        // An empty or null order_type, a zero max_num and a zero subject_id are each omitted, so a
        // fresh instance sends only the action.
        if(!TextUtils.isEmpty(order_type)){
            map.put("order_type", order_type);
        }
        if (max_num != 0) {
            map.put("max_num", String.valueOf(max_num));
        }
        if (subject_id != 0) {
            map.put("subject_id", String.valueOf(subject_id));
        }
        return map;
    }
}
