/*
 * Builds the single question parameter map; qtype is put in as is, null included, while qid and
 * suid are always sent, unset ones as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchQuestionDetailInput {
    public String qtype;//题目类别
    public long qid;//题目id
    public long suid;//学生ID,不传会根据用户身份取学生ID

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_getone");
        map.put("qtype", qtype);
        map.put("qid", String.valueOf(qid));
        map.put("suid", String.valueOf(suid));
        return map;
    }
}
