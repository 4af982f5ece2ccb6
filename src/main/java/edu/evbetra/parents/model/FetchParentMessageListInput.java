/*
 * Builds the notice list parameter map, paging by lastid, which is always sent.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchParentMessageListInput {
    public int lastid;//最后一次的id
    public int rel_type;//用戶类型,不传,则为获取所有信息,3教师，6学生
    public long suid;//孩子的id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getmynoticelist");
        map.put("lastid", String.valueOf(lastid));
        // A rel_type of zero requests all types by leaving the key out; a zero suid is also
        // omitted.
        if (rel_type != 0) {
            map.put("rel_type", String.valueOf(rel_type));
        }
        if (suid != 0) {
            map.put("suid", String.valueOf(suid));
        }
        return map;
    }
}
