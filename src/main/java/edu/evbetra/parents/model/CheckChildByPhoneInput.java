/*
 * Puts a phone number string into a parameter map under the checkcode action, the same action
 * CheckAddChildCodeInput uses.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class CheckChildByPhoneInput {

    public String phonenumber;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "checkcode");
        map.put("phonenumber", phonenumber);
        return map;
    }
}
