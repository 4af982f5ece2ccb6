/*
 * Builds the "listchildinuseandunusedsubjects" request map for one child, sending suid as a
 * decimal string; the field is declared after the method.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QueryChildMemberStateInput {
    public Map toMap(){
        Map map = new HashMap();
        map.put("action", "listchildinuseandunusedsubjects");
        map.put("suid", String.valueOf(suid));
        return map;
    }
    public long suid;
}
