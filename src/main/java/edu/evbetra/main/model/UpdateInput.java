/*
 * Holds the query parameters for an upgrade check, and toMap turns them into string pairs. It
 * writes v only when v is non-zero: v = 0 sends action, ostype and currver alone, while v = 5 adds
 * "v" = "5".
 */
package edu.evbetra.main.model;

import java.util.HashMap;
import java.util.Map;

public class UpdateInput {
    public String action = "checkupgrade";
    public int ostype = 0;
    public String currver;
    public String role;
    public int v;          // 检查指定版本v以后的更新，不填则检查最新更新

    public Map toMap() {
        Map<String, String> query = new HashMap<>();
        query.put("action", action);
        query.put("ostype", String.valueOf(ostype));
        query.put("currver", currver);

        if (v != 0) {
            query.put("v", String.valueOf(v));
        }

        return query;
    }
}
