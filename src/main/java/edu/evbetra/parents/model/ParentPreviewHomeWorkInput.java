/*
 * Builds the preview request map and sends taskid as a decimal string, so 12 becomes "12".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentPreviewHomeWorkInput {
    public int taskid;
    public Map toMap(){
        Map map = new HashMap<>();
        map.put("action","preview");
        map.put("taskid",String.valueOf(taskid));
        return map;
    }
}
