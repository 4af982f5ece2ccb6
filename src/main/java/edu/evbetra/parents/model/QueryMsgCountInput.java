/*
 * Builds the "getonechildunreadcount" request map from suid and lastid, each converted to a
 * decimal string, so unset fields are sent as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据孩子Id获取未读消息数
 */
public class QueryMsgCountInput {
    public long suid;
    public long lastid;

    public Map toMap() {
        HashMap map = new HashMap();
        map.put("action", "getonechildunreadcount");
        map.put("suid", String.valueOf(suid));
        map.put("lastid", String.valueOf(lastid));
        return map;
    }
}
