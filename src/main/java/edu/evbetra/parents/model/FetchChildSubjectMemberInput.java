/*
 * Builds a parameter map that holds only the action key, since there are no input fields.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取已购买科目
 */
public class FetchChildSubjectMemberInput {

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list_all_child_in_used_subject_ids");
        return map;
    }
}
