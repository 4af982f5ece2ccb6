/*
 * Request parameters: toMap adds the fixed action "hasten_correct" and sends taskid and suid as
 * decimal strings.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class UrgeRevisedInput {

    public long taskid;
    public long suid;

    public Map toMap() {
        Map map = new HashMap();

        map.put("action", "hasten_correct");
        map.put("taskid", String.valueOf(taskid));
        map.put("suid",String.valueOf(suid));

        return map;
    }

    //{"remind_result":"OK","retcode":0,"msg":"","kid":2416}
}
