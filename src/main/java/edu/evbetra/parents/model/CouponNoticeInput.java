/*
 * Builds a map that holds only the get_coupon_notices action, since there are no fields to set.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class CouponNoticeInput {


    /**
     * action : get_coupon_notices
     */

    public Map toMap() {
        Map<String, Object> Map = new HashMap<>();
        Map.put("action", "get_coupon_notices");
        return Map;
    }
}
