/*
 * Builds the unread count parameter map; suid is sent only when positive, so zero or negative
 * values omit it.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchUnReadMessageInput {
    public long suid;//学生id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getmyunreadcount");
        if (suid > 0) {
            map.put("suid", String.valueOf(suid));
        }
        return map;
    }
}
