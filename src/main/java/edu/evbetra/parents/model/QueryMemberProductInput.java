/*
 * Builds a "list" request map with fixed values, firstid and lastid both "0", direction "ASC" and
 * producttype "1"; only suid, declared after toMap, varies.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QueryMemberProductInput {
    public Map toMap(){
        Map map = new HashMap();
        map.put("action", "list");
        map.put("firstid", "0");
        map.put("lastid", "0");
        map.put("direction", "ASC");
        map.put("producttype", "1");
        map.put("suid", String.valueOf(suid));
        return map;
    }
    public long suid;
}
