/*
 * Builds the "subjectstatus" request map; cids is stored as given, null included, while subjectid
 * is converted to a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QueryOneMemberStateInput {
    public Map toMap(){
        Map map = new HashMap();
        map.put("action", "subjectstatus");
        map.put("cids", cids);
        map.put("subjectid", String.valueOf(subjectid));
        return map;
    }
    public String cids;
    public long subjectid;
}
