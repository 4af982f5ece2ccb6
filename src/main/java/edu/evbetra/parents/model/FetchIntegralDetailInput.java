/*
 * Builds the integral record list parameter map for paging by last id; lastid is always sent, even
 * when it is 0.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FetchIntegralDetailInput {
    public int lastid;//最后一次id
    public String role;//获取积分的用户，可以是teacher或者student
    public int numlimit;//每页显示条数

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "integral_record_list");
        map.put("lastid", String.valueOf(lastid));
        // Zero numlimit and an empty or null role are treated as unset and left out.
        if (numlimit != 0) {
            map.put("numlimit", String.valueOf(numlimit));
        }
        if (!TextUtils.isEmpty(role)) {
            map.put("role", role);
        }
        return map;
    }
}
