/*
 * Builds the request map for the getonesubjectfailedquestion action. subjectid and studentuid
 * become decimal strings, and targetlist passes through unchanged, even when null.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class OneSubErrorQuestionInput {
    public long subjectid;
    public int studentuid;
    public String targetlist;

    public Map toMap(){
        Map map = new HashMap();
        map.put("action", "getonesubjectfailedquestion");
        map.put("subjectid", String.valueOf(subjectid));
        map.put("studentuid", String.valueOf(studentuid));
        map.put("targetlist", targetlist);
        return map;
    }
}
