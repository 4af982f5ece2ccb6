/*
 * Wraps a code and a pid into a parameter map with action checkcode. Both values go in as given,
 * null included.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class CheckAddChildCodeInput {
    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "checkcode");
        map.put("code", code);
        map.put("pid", pid);
        return map;
    }

    public String code;
    public String pid;
}
