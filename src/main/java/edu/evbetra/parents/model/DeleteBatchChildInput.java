/*
 * Builds a removechild map from a pid sent as a decimal string and a cids string passed as given.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class DeleteBatchChildInput {

    public long pid;
    public String cids;
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "removechild");
        map.put("pid", String.valueOf(pid));
        map.put("cids", cids);
        return map;
    }
}
