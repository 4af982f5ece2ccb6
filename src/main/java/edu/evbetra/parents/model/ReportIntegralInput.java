/*
 * Builds the "add_integral" request map, sending the integer type as a decimal string; an unset
 * type goes out as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报用户手机推广分享, 转发等活动
 */
public class ReportIntegralInput {
    public int type;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "add_integral");
        map.put("type", String.valueOf(type));
        return map;
    }
}
