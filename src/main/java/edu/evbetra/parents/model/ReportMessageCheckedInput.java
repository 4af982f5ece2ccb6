/*
 * Builds the "setonenoticenotified" request map for one id; ReportNoticeInput builds the same
 * action and key from the same field.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报消息checked状态
 */
public class ReportMessageCheckedInput {
    public int id;
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "setonenoticenotified");
        map.put("id", String.valueOf(id));
        return map;
    }
}
