/*
 * Request for a child's per-subject correct-ratio history.
 */
package edu.evbetra.parents.model.parents;

import java.util.HashMap;
import java.util.Map;

public class ParentsSubjectHistoryInput {

    public long subjectid;
    public int direction;
    public long lastid;
    public long studentuid;

    /**
     * All four values are always sent as strings, zeros included; direction is passed through
     * without checking.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getchildsubjecttaskcorrectratio");
        map.put("studentuid", String.valueOf(studentuid));
        map.put("subjectid", String.valueOf(subjectid));
        map.put("direction", String.valueOf(direction));
        map.put("lastid", String.valueOf(lastid));

        return map;
    }


}
