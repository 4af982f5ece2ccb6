/*
 * Request that marks one tracked task as seen.
 */
package edu.evbetra.parents.model.parents;

import java.util.HashMap;
import java.util.Map;

public class ParentsSubjectInput {

    public long studentuid;
    public long subjectid;
    public long tasktrackid;

    /**
     * Every field is always sent as a decimal string, so an unset 0 is sent as "0".
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "onetaskseen");
        map.put("studentuid", String.valueOf(studentuid));
        map.put("subjectid", String.valueOf(subjectid));
        map.put("tasktrackid", String.valueOf(tasktrackid));
        return map;
    }
}
