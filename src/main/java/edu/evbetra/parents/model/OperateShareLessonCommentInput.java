/*
 * Builds the modifycomment request map. tag is always sent, and each of the other fields is sent
 * only when it is non-empty.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class OperateShareLessonCommentInput {
    public String refuse_reason;
    public String reply_id;
    public String comment_id;
    public String tag;

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("action", "modifycomment");
        map.put("tag", tag);
        // TextUtils.isEmpty treats both null and "" as empty, so either one omits the key.
        if (!TextUtils.isEmpty(reply_id)) {
            map.put("reply_id", reply_id);
        }
        // The comment_id is wrapped in brackets, so "42" is sent as "[42]".
        if (!TextUtils.isEmpty(comment_id)) {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(comment_id).append("]");
            map.put("comment_id", sb.toString());
        }
        if (!TextUtils.isEmpty(refuse_reason)) {
            map.put("refuse_reason", refuse_reason);
        }
        return map;
    }
}
