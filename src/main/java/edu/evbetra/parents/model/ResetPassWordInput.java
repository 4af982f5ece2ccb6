/*
 * Builds the "reset_password" request map; username, smscode and password pass through unchanged,
 * nulls included, and user_type is fixed to "parent".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ResetPassWordInput {

    public String username;
    public String smscode;
    public String password;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "reset_password");
        map.put("username", username);
        map.put("smscode", smscode);
        map.put("password", password);
        map.put("user_type", "parent");
        return map;
    }
}
