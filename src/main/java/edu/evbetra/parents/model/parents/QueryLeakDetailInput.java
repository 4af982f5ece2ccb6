/*
 * Request for a child's lessons on one kpid, narrowed by question when qid is set.
 */
package edu.evbetra.parents.model.parents;

import java.util.HashMap;
import java.util.Map;

public class QueryLeakDetailInput {

    public String kpid;
    public String qtype;
    public long cuid;
    public long qid;

    public Map toMap () {
        Map map = new HashMap();

        map.put("action", "getpklessonsforonchild");
        // String.valueOf on a null kpid yields the text "null", not a missing key.
        map.put("kpid", String.valueOf(kpid));
        map.put("cuid", String.valueOf(cuid));
        // qid and qtype are sent only for a positive qid; qtype is put as is, and HashMap accepts
        // a null value.
        if (qid > 0) {
            map.put("qid", String.valueOf(qid));
            map.put("qtype", qtype);
        }

        return map;
    }

}
