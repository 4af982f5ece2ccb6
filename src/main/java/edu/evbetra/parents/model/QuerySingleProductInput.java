/*
 * Builds the "getonememproductinfo" request map for subjectid; student_uid is added only when
 * nonzero, so the default 0 leaves the key out while a negative id is still sent.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QuerySingleProductInput {

    public long subjectid;
    public long student_uid;
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getonememproductinfo");
        map.put("subjectid", String.valueOf(subjectid));
        if(student_uid!=0){
            map.put("student_uid", String.valueOf(student_uid));
        }
        return map;
    }
}
