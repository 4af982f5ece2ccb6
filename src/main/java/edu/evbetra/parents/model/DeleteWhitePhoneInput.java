/*
 * Builds the remove_white_phone map from the same student uid and phone number fields that
 * AddWhitePhoneInput sends, both as decimal strings.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class DeleteWhitePhoneInput {

    public long student_uid;
    public long phonenumber;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "remove_white_phone");
        map.put("student_uid", String.valueOf(student_uid));
        map.put("phonenumber", String.valueOf(phonenumber));
        return map;
    }
}
