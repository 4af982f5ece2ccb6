/*
 * Request for one student's result on one task.
 */
package edu.evbetra.parents.model.parents;

import java.util.HashMap;
import java.util.Map;

public class ParentHomeworkDetailInput {

    public long taskid;
    public long suid;
    public long tasktrackid;

    /**
     * Returns a new raw map on each call, with numbers sent as decimal strings, for example taskid
     * 42 becomes "42".
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "gettaskonestudentdetail");
        map.put("taskid", String.valueOf(taskid)); // 作业id
        map.put("suid", String.valueOf(suid)); // 学生id
        return map;
    }
}
