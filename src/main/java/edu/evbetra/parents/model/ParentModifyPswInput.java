/*
 * Builds the changeuserpassword request map, passing the old and new password strings through
 * unchanged, nulls included.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ParentModifyPswInput {
    public String oldpassword;
    public String newpassword;

    public Map toMap(){
        Map map = new HashMap<>();
        map.put("action","changeuserpassword");
        map.put("oldpassword",oldpassword);
        map.put("newpassword",newpassword);
        return map;
    }
}
