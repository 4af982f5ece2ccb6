/*
 * Request for one subject's task list for a student, where several filters are added only when
 * set.
 */
package edu.evbetra.parents.model.parents;

import java.util.HashMap;
import java.util.Map;

public class ParentSubjectDetailInput {

    public long studentuid;
    public long subjectid;
    /**
     * -1 means no filter; toMap leaves the finished key out entirely, while 0 or 1 is sent as "0"
     * or "1".
     */
    public int finished = -1;
    public long lastid;
    public long createtimebefore;
    public long createtimeafter;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "listchildonesubjecttasks");
        // lastid is always sent, including 0.
        map.put("lastid", String.valueOf(lastid));
        map.put("subjectid", String.valueOf(subjectid));
        map.put("studentuid", String.valueOf(studentuid));
        if (finished != -1) {
            map.put("finished", String.valueOf(finished));
        }
        // Zero counts as unset for both time bounds, so a bound of exactly 0 can never be sent.
        if (createtimebefore != 0) {
            map.put("createtimebefore", String.valueOf(createtimebefore));
        }
        if (createtimeafter != 0) {
            map.put("createtimeafter", String.valueOf(createtimeafter));
        }
        return map;
    }


}
