/*
 * Request parameters with the action fixed to "get_topic_structs" by the constructor; toMap sends
 * subject_id as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class TopicStructsInput {

    private long subject_id;
    private String action ;

    public TopicStructsInput( long subject_id) {
        this.subject_id = subject_id;
        this.action = "get_topic_structs";
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("subject_id", String.valueOf(subject_id));
        return map;
    }
}
