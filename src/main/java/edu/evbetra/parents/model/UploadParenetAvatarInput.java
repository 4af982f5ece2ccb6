/*
 * Request parameters: toMap adds the fixed action "chavatar", sends pid as a decimal string and
 * sends url as given.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class UploadParenetAvatarInput {
/**
 {
 "action":"chavatar",
 "pid":1488,
 "url":"asdfasf.jpg"
 }
 */

    public long pid;
    public String url;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "chavatar");
        map.put("pid", String.valueOf(pid));
        map.put("url", url);
        return map;
    }
}
