/*
 * Builds the seteducation request map. graduatedschool, majorin and degree pass through unchanged,
 * and any of them may be null because HashMap accepts null values.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentReportEducationInput {
    public String graduatedschool;
    public String majorin;
    public String degree;

    public Map toMap(){
        Map map = new HashMap<>();
        map.put("action","seteducation");
        map.put("graduatedschool",graduatedschool);
        map.put("majorin",majorin);
        map.put("degree",degree);
        return map;
    }
}
