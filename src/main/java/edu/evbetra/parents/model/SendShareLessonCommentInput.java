/*
 * Builds the "setcomment" request map; this action string differs from the "set_comment" that
 * SendArticleCommentInput uses.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class SendShareLessonCommentInput {
    public String id;
    public String content;
    public Map toMap(){
        Map map=new HashMap();
        map.put("action","setcomment");
        map.put("content",content);
        map.put("id",id);
        return map;
    }
}
