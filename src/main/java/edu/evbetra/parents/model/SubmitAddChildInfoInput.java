/*
 * Request parameters whose toMap puts the fixed action "submit" next to the four string fields
 * pid, cid, relation and relationcode.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class SubmitAddChildInfoInput {
/**
 {
 "action":"submit",
 "pid":1488,
 "cid":843,
 "relation":"父亲"
 }
 */

    public String pid;
    public String cid;
    public String relation;//亲属关系
    public String relationcode;

    /**
     * Builds a new map on each call; unset fields go in as null values.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "submit");
        map.put("pid", pid);
        map.put("cid", cid);
        map.put("relation", relation);
        map.put("relationcode", relationcode);
        return map;
    }
}
