/*
 * Builds a request map with the given action, and pid and cid as decimal strings, so pid 7 becomes
 * "7".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentDeleteChildInput {
    public String action;
    public long pid;
    public long cid;

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("action", action);
        map.put("pid", String.valueOf(pid));
        map.put("cid", String.valueOf(cid));
        return map;
    }
}
