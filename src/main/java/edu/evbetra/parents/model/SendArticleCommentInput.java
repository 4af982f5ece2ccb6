/*
 * Builds the "set_comment" request map; content and the String id pass through unchanged, so null
 * values become null entries.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class SendArticleCommentInput {
    public String content;
    public String id;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "set_comment");
        map.put("content", content);
        map.put("id", id);
        return map;
    }
}
