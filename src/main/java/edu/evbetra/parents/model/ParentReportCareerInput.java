/*
 * Builds the setcareer request map with career passed through unchanged, null included.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentReportCareerInput {
    public String career;

    public Map toMap(){
        Map map = new HashMap<>();
        map.put("action","setcareer");
        map.put("career",career);
        return map;
    }
}
