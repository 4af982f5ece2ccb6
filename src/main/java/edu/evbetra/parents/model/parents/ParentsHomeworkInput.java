/*
 * Request for one child's task home data.
 */
package edu.evbetra.parents.model.parents;

import java.util.HashMap;
import java.util.Map;

public class ParentsHomeworkInput {

    public long studentuid;

    /**
     * Always sends studentuid as a decimal string, 0 included.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getonechildtaskhome");
        map.put("studentuid", String.valueOf(studentuid));
        return map;
    }


}
