/*
 * Builds the "setparentnotified" request map, sending id as a decimal string; ReportNoticeInput
 * sends its id under a different action.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报系统消息的checked状态
 */
public class ReportNoticeCheckedInput {
    public int id;
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "setparentnotified");
        map.put("id", String.valueOf(id));
        return map;
    }
}
