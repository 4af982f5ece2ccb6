/*
 * Builds a checkview request map from cuid and subjectid, with both sent as decimal strings.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class CheckMemberInput {

    public long cuid;
    public long subjectid;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "checkview");
        map.put("cuid", String.valueOf(cuid));
        map.put("subjectid", String.valueOf(subjectid));
        return map;
    }
}
