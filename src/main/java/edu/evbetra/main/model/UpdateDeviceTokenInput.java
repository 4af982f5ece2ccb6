/*
 * Builds the request map with devicetoken and description as given; a null field becomes a null
 * value.
 */
package edu.evbetra.main.model;

import java.util.HashMap;
import java.util.Map;

public class UpdateDeviceTokenInput {
    public String devicetoken;
    public String description;

    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("devicetoken", devicetoken);
        params.put("description", description);
        return params;
    }
}
