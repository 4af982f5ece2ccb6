/*
 * Builds the request map from the login fields. ostype goes in as decimal text, and a null field
 * is stored as a null value.
 */
package edu.evbetra.main.model;

import java.util.HashMap;
import java.util.Map;

public class LoginInput {
    public String username;
    public String password;
    public int ostype;
    public String devicetoken;

    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("ostype", String.valueOf(ostype));
        params.put("devicetoken", devicetoken);
        return params;
    }
}
