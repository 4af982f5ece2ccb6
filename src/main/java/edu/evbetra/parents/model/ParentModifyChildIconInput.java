/*
 * Builds a request map with the given action, cid and pid as decimal strings, and number passed
 * through exactly as given.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentModifyChildIconInput {
    public String action;
    public long cid;
    public long pid;
    public String number;

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("action", action);
        map.put("cid", String.valueOf(cid));
        map.put("pid", String.valueOf(pid));
        map.put("number", number);
        return map;
    }
}
