/*
 * Builds the setlocation request map with location passed through unchanged, null included.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentReportLocationInput {
    public String location;

    public Map toMap(){
        Map map = new HashMap<>();
        map.put("action","setlocation");
        map.put("location",location);
        return map;
    }
}
