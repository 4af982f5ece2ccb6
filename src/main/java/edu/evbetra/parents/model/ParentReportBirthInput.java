/*
 * Builds the setbirth request map, passing birth through unchanged in whatever format the caller
 * gives it.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentReportBirthInput {
    public String birth;

    public Map toMap(){
        Map map = new HashMap<>();
        map.put("action","setbirth");
        map.put("birth",birth);
        return map;
    }
}
