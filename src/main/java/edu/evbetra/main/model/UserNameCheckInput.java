/*
 * Wraps the user name to check in a one-entry request map under "username".
 */
package edu.evbetra.main.model;

import java.util.HashMap;
import java.util.Map;

public class UserNameCheckInput {
    public String username;

    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        return params;
    }
}
