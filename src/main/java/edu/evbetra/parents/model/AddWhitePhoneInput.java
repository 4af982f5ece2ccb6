/*
 * Collects a student uid, phone number, relation and name and turns them into a request parameter
 * map whose action is add_white_phone.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 白名单添加需要的数据
 */
public class AddWhitePhoneInput {

        public long student_uid;
        public long phonenumber;
        public String relation;
        public String name;

        /**
         * The two long fields go in as decimal strings. Relation and name go in as they are, and a
         * HashMap accepts them even when they are null.
         */
        public Map toMap() {
                Map<String, Object> map = new HashMap<>();
                map.put("action", "add_white_phone");
                map.put("student_uid", String.valueOf(student_uid));
                map.put("phonenumber", String.valueOf(phonenumber));
                map.put("relation", relation);
                map.put("name", name);
                return map;
        }
}
