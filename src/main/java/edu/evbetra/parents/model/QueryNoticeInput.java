/*
 * Builds the "getonestudentnotice" request map from suid and lastid; both keys are always present,
 * so an unset lastid goes out as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询消息列表
 */
public class QueryNoticeInput {
    public long suid;
    public long lastid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getonestudentnotice");
        map.put("suid", String.valueOf(suid));
        map.put("lastid", String.valueOf(lastid));
        return map;
    }
}
