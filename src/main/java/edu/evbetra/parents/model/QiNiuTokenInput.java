/*
 * Builds the "getuploadtoken" request map; resource_type is put as given, so a null value becomes
 * a null entry.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QiNiuTokenInput {
    public String resource_type;
    public Map toMap() {
        HashMap map = new HashMap();
        map.put("action", "getuploadtoken");
        map.put("resource_type", resource_type);
        return map;
    }
}
