/*
 * Builds the "childactivitytrack" request map for child suid; num is sent only when nonzero, so
 * the default 0 leaves the key out.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QueryChildTrackInput {
    public long suid;
    public int num;
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "childactivitytrack");
        map.put("suid", String.valueOf(suid));
        if(num!=0){
            map.put("num", String.valueOf(num));
        }
        return map;
    }

}
