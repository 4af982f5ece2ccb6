/*
 * Builds a "search" request for a topic's questions; the fields are private and set only in the
 * constructor, so a new instance is needed to change any value.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class SearchTopicQuestionInput {

    private String action;
    private long topic_id;
    private int    lastid;
    private long subject_id;
    private long suid;


    public SearchTopicQuestionInput(long topic_id, long subject_id, long suid) {
        this.topic_id   = topic_id;
        this.subject_id = subject_id;
        this.action     = "search";
        this.lastid     = 0;
        this.suid       = suid;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("topic_id", String.valueOf(topic_id));
        map.put("lastid", String.valueOf(lastid));
        // The suid field goes out under the key "student_uid", and lastid is always "0" because
        // nothing changes it after construction.
        map.put("student_uid", String.valueOf(suid));
        map.put("subject_id", String.valueOf(subject_id));
        return map;
    }
}
