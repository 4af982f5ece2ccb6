/*
 * Request model for the version check, turned into parameters by toMap().
 */
package edu.evbetra.library.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本检查请求。role 是路径的第一段（如 "parents"），不放进参数。
 */
public class UpdateInput {

    public String role;
    public int ostype;
    public String currver;
    public int v;

    public UpdateInput(String role, int ostype, String currver, int v) {
        this.role = role;
        this.ostype = ostype;
        this.currver = currver;
        this.v = v;
    }

    /**
     * Values are all strings, e.g. ostype 1 and v 3 become "1" and "3"; action is always
     * "checkupgrade" and role is left out.
     */
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "checkupgrade");
        map.put("ostype", String.valueOf(ostype));
        map.put("currver", currver);
        map.put("v", String.valueOf(v));
        return map;
    }
}
