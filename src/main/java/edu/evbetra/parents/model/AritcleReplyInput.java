/*
 * Builds the parameter map for a request on one comment, with the action string chosen by the
 * caller.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class AritcleReplyInput {
    /**
     * action : delete_comment
     * comment_id :
     */

    public String action;
    public long comment_id;
    public int page;      // 为0时不传该参数

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("comment_id", String.valueOf(comment_id));
        // A page of 0 leaves the page key out of the map. Any other value, negatives included, is
        // sent as a string.
        if(page !=0 ) map.put("page", String.valueOf(page));
        return map;
    }
}
