/*
 * Builds the "getchildweakknowledgepoint" request map from a child uid and a subject id, both sent
 * as decimal strings, so unset fields go out as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QueryLeakInput {
    public long cuid;
    public long subjectid;
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getchildweakknowledgepoint");
        map.put("cuid", String.valueOf(cuid));
        map.put("subjectid", String.valueOf(subjectid));
        return map;
    }
}
