/*
 * Builds the request map for a profile change. The action, type and value pass through as given,
 * and pid is sent as its decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ModifyInfoInput {
    public String action;
    public String type;
    public String value;
    public long pid;

    public Map toMap (){
        Map map = new HashMap<>();
        map.put("action",action);
        map.put("type",type);
        map.put("value",value);
        map.put("pid", String.valueOf(pid));
        return map;
    }
}
