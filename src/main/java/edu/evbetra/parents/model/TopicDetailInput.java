/*
 * Request parameters for one topic: the constructor fixes all values, and toMap turns them into
 * string entries with the action "get".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailInput {

    private String topic_structs_tag;
    private long subject_id;
    private Long student_uid;
    private String action = "get";

    public TopicDetailInput(String topic_structs_tag, long subject_id, Long student_uid) {
        this.topic_structs_tag = topic_structs_tag;
        this.subject_id = subject_id;
        this.student_uid = student_uid;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("topic_structs_tag", topic_structs_tag);
        map.put("subject_id", String.valueOf(subject_id));
        // student_uid is a boxed Long, so String.valueOf takes the Object overload and a null id
        // is sent as the text "null".
        map.put("student_uid", String.valueOf(student_uid));
        return map;
    }
}
