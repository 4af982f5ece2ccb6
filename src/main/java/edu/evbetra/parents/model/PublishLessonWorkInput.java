/*
 * Builds the string map for the "add_task" request that publishes lesson work; numbers are sent as
 * decimal strings, and tasktype and suggestspendtime fall back to defaults when unset.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PublishLessonWorkInput {
    public String recipients;
    public String desc;
    public String tasktype;
    public long subjectid;
    public int lessonid;
    public int suggestspendtime;
    public String questionlist;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "add_task");
        map.put("recipients", recipients);
        map.put("lessonid", String.valueOf(lessonid));
        map.put("questionlist", questionlist);
        map.put("subjectid", String.valueOf(subjectid));
        // A null or empty tasktype, as TextUtils.isEmpty judges it, is sent as "lesson".
        if (!TextUtils.isEmpty(tasktype)) {
            map.put("tasktype", tasktype);
        }else{
            map.put("tasktype", "lesson");//默认传入lesson
        }
        map.put("desc", desc);
        // Zero counts as unset, so 0 is sent as "30"; a negative value is sent as given.
        if (suggestspendtime != 0) {
            map.put("suggestspendtime", String.valueOf(suggestspendtime));
        }else {//默认传入30
            map.put("suggestspendtime", String.valueOf(30));
        }
        return map;
    }
}
