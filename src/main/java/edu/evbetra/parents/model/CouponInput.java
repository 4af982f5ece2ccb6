/*
 * Builds a list_coupon request map for a single user id, sent as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class CouponInput {

    public long user_id;
    public int page;

    public Map toMap() {
        Map<String, Object> Map = new HashMap<>();
        Map.put("action", "list_coupon");
        Map.put("user_id", String.valueOf(user_id));
        // A positive page asks for that page. A page of 0 or below sends count "-1" instead and
        // adds no page key.
        if(page > 0){
            Map.put("page", String.valueOf(page));
        }else {
            Map.put("count", "-1");
        }

        return Map;
    }
}
