/*
 * Request parameters: toMap adds the fixed action "add_feedback" to the description and images
 * strings.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class UpLoadFeedImageInput {
/*{
        "action":"add_feedback",
        "description":"尿尿",
        "images":"/pic/xxxx.jpg,/pic/asdf.png, "
        }*/

    public String description;
    /**
     * One string, not a list; the sample joins paths with commas.
     */
    public String images;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "add_feedback");
        map.put("description", description);
        map.put("images", images);
        return map;
    }
}
