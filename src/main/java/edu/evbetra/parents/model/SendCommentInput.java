/*
 * Builds a comment request map in which the caller also supplies the action; a null action is
 * stored as a null "action" entry.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class SendCommentInput {
    public String content;
    public String action;
    public String id;
    public Map toMap() {
        Map map = new HashMap();
        map.put("content", content);
        map.put("action", action);
        map.put("id", id);
        return map;
    }
}
