/*
 * Builds the confirm_task parameter map for a single task track id, sent as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class ConfirmChildTaskInput {

    public long tasktrackid;

    public Map  toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "confirm_task");
        map.put("tasktrackid", String.valueOf(tasktrackid));
        return map;
    }
}
