/*
 * Builds the "list" request map for orders; lastid is always sent, and product_type only when
 * positive, so 0 or a negative value leaves it out.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QueryOrderInput {
    public long lastid;
    public int product_type;
    public Map toMap() {
        HashMap map = new HashMap();
        map.put("action", "list");
        map.put("lastid", String.valueOf(lastid));
        if (product_type > 0) {
            map.put("product_type", String.valueOf(product_type));
        }
        return map;
    }
}
