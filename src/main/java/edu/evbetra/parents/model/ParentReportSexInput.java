/*
 * Builds the setgender request map, sending the gender field unchanged under the key gender.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentReportSexInput {
    public String gender;

    public Map toMap(){
        Map map = new HashMap<>();
        map.put("action","setgender");
        map.put("gender",gender);
        return map;
    }
}
