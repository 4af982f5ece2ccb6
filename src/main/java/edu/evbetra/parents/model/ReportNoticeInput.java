/*
 * Builds the "setonenoticenotified" request map, giving the same map as ReportMessageCheckedInput
 * for the same id.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报消息已读状态
 */
public class ReportNoticeInput {
    public int id;
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "setonenoticenotified");
        map.put("id", String.valueOf(id));
        return map;
    }
}
