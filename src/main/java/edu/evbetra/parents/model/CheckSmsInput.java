/*
 * Copies target, code and stype into a parameter map as given. Unlike the other inputs, it adds no
 * action key.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class CheckSmsInput {

    public String target;
    public String code;
    public String stype;

    public Map toMap() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("target", target);
        params.put("code", code);
        params.put("stype", stype);
        return params;
    }

}
